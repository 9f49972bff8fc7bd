/*
 * Loads a fighter card from the first line of a text file and writes it back in the same shape.
 * The line holds the name, a colon, the race in parentheses, a comma, then slash-separated
 * size/speed/attack/defense, optionally followed by a comma and semicolon-separated traits.
 * loadDefinition peels these parts off left to right. It throws EOFException for an empty or blank
 * first line and InvalidParameterException for a missing colon, comma or parenthesis. toString
 * rebuilds the line in a form that parses again.
 */
package gub.plugins.game.starmada_nova;

import gub.Util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import pd.pfranz.util.ReaderUtil;

public class FighterCardDefinition {
    private String name;
    private String race;
    private int size;
    private int speed;
    private int attack;
    private int defense;
    private String[] traits;
    
    /**
     * For "Wing : (Alpha), 2/8/4+/6, T1;T2" the result has name "Wing", race "Alpha", size 2,
     * speed 8, attack 4, defense 6 and traits {"T1", "T2"}. Only the first line is read.
     */
    public static FighterCardDefinition loadDefinition(final String baseDir, final String filename, final boolean isRelative) throws IOException {
        FighterCardDefinition def = new FighterCardDefinition();
        // The path comes from Util.getFullPath with baseDir, filename and isRelative, and
        // isRelative is passed on to ReaderUtil when opening it.
        BufferedReader reader = new BufferedReader(ReaderUtil.getReader(Util.getFullPath(baseDir, filename, isRelative), isRelative));
        
        String line = reader.readLine();
        
        if (line == null) {
            throw new EOFException("The definition file is an empty file.");
        }
        
        line = line.trim();
        
        // A blank first line fails even if later lines hold text.
        if (line.length() == 0) {
            throw new EOFException("The definition file is an empty file.");
        }
        
        int index = line.indexOf(":");
        
        if (index < 0) {
            throw new InvalidParameterException("Missing the colon (i.e ':') from first line");
        }

        // Everything before the first colon is the name.
        def.setName(line.substring(0, index).trim());
        
        String str = line.substring(index + 1).trim();
        
        index = str.indexOf(",");
        
        if (index < 0) {
            throw new InvalidParameterException("Missing the comma (i.e ',') separating the race from the from first line");
        }
        // str2 is the text before the first comma, and the race is whatever lies between its
        // parentheses.
        String str2 = str.substring(0, index).trim();
        
        index = str2.indexOf("(");
        int endIndex = str2.indexOf(")");

        if (index < 0) {
            throw new InvalidParameterException("Missing the starting parenthese starting the race name");
        }
        
        if (endIndex < 0) {
            throw new InvalidParameterException("Missing the ending parenthese ending the race name");
        }

        // Catches a closing parenthesis that comes before the opening one, as in ")Alpha(".
        if (index > endIndex) {
            throw new InvalidParameterException("Missing the starting/ending parenthese in wrong order the race name");
        }

        
        def.setRace(str2.substring(index + 1, endIndex).trim());

        
        // Skip past the comma that follows the race.
        str = str.substring(str.indexOf(",") + 1).trim();
        
        // After the race comma, a second comma starts the traits; without it traits stays null.
        index = str.indexOf(",");
        
        // Last part are traits if any.
        if (index >= 0) {
            StringTokenizer tokenizer = new StringTokenizer(str.substring(index + 1).trim(), ";");
            List<String> list = new ArrayList<String>();
            
            while (tokenizer.hasMoreTokens()) {
                list.add(tokenizer.nextToken().trim());
            }

            def.setTraits(list.toArray(new String[0]));
        }

        // Stats are the text before the traits comma, or all of str if there is none. Fields whose
        // token is missing keep 0, and a non-numeric token throws NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer((index >= 0 ? str.substring(0, index) : str).trim(), "/");
        
        if (tokenizer.hasMoreTokens()) {
            def.setSize(Integer.valueOf(tokenizer.nextToken().trim()));
        }
        
        if (tokenizer.hasMoreTokens()) {
            def.setSpeed(Integer.valueOf(tokenizer.nextToken().trim()));
        }
        
        if (tokenizer.hasMoreTokens()) {
            String attack = tokenizer.nextToken().trim();
            
            // Attack is written with a trailing "+", as toString does, and the sign is removed
            // before parsing.
            if (attack.endsWith("+")) {
                attack = attack.substring(0, attack.length() - 1);
            }
            
            def.setAttack(Integer.valueOf(attack.trim()));
        }
        
        if (tokenizer.hasMoreTokens()) {
            def.setDefense(Integer.valueOf(tokenizer.nextToken().trim()));
        }

        return def;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        
        builder.append(getName());
        builder.append(" : (");
        builder.append(getRace());
        builder.append("), ");
        builder.append(getSize());
        builder.append("/");
        builder.append(getSpeed());
        builder.append("/");
        builder.append(getAttack());
        builder.append("+/");
        builder.append(getDefense());
        
        // Traits are appended only when set, so a card parsed without a traits part prints without
        // the trailing comma.
        if (getTraits() != null) {
            builder.append(",");
            
            String[] traits = getTraits();
            
            for (int i = 0; i < traits.length; i++) {
                if (i > 0) {
                    builder.append(";");
                }
                
                builder.append(traits[i]);
            }
        }
        
        return builder.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getAttack() {
        return attack;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    public int getDefense() {
        return defense;
    }

    public void setDefense(int defense) {
        this.defense = defense;
    }

    public String[] getTraits() {
        return traits;
    }

    public void setTraits(String[] traits) {
        this.traits = traits;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }
}
