/*
 * Reads a plain-text ship card into a NovaShipCardDefinition. The private loadDefinition parses an
 * optional NAME line and a header line, then scans the remaining lines for ARMOR and HULL
 * damage-box rows and for the THRUST/WEAPONS and ECM/SHIELDS box lines, using processSections and
 * processBoxes to turn bracketed boxes into int arrays. The two public loadDefinition overloads
 * only wrap a byte array, or a base directory and file name, in a BufferedReader for it. A
 * processSection flag carried from line to line lets bracket-only rows that follow an ARMOR or
 * HULL line update that track. The nested BatteryWeapon and BatteryWeaponMode types parse weapon
 * text on their own, with '//' dividing a primary from a secondary mode, commas dividing fields
 * and slashes dividing values, and they rebuild similar text through their line and toString
 * methods.
 */
package gub.plugins.game.starmada_nova;

import gub.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import pd.pfranz.util.ReaderUtil;

/**
 * Header values and per-track box arrays of one ship card; loadDefinition creates an instance and
 * fills it through the setters, and a field whose line is absent from the text keeps its default
 * of null or 0.
 */
public class NovaShipCardDefinition {

    //==========================================================================
    // Class Constants
    //==========================================================================
    public static final int NUM_DAMAGE_SECTIONS = 0;

    /**
     * Values for loadDefinition's processSection flag, which records the track whose bracket-only
     * continuation rows are being read; 0 means no track.
     */
    static final int ARMOR_SECTION  = 1;
    static final int HULL_SECTION   = 2;
    static final int WEAPON_SECTION = 3;


    /**
     * One weapon battery: a label, the arcs read from a bracket list, and one or two firing modes.
     * createBatteryWeapon builds the modes but leaves the label unset, and traits and arcs are
     * added later through processTraits and processArcs.
     */
    public static class BatteryWeapon implements Serializable {
        //**********************************************************************
        // Class Constants
        //**********************************************************************
        static final long serialVersionUID = 8166493632042543L;


        //**********************************************************************
        // Fields
        //**********************************************************************
        private String                battery;
        /**
         * Bracket contents in input order with duplicates kept, e.g. {F,F,P}; createArcSummary
         * groups them by value.
         */
        private String[]              arcsOfWeapon;
        /**
         * Index 0 is the primary mode; index 1 exists only when the battery text held a '//'
         * second mode.
         */
        private BatteryWeaponMode[]   modes;


        //**********************************************************************
        // Class Methods
        //**********************************************************************
        public static BatteryWeapon createBatteryWeapon(String text){
            // Splits at the first '//' into primary and secondary mode text, so 'X TL2, 3/6/9,
            // 2/4+/1/1 // Y, 1/3+/2/2' yields a two-entry modes array. The battery label is not
            // set here.
            BatteryWeapon wpn = new BatteryWeapon();


            // Look for drive mode
            int  modeSeparatorIndex = text.indexOf("//");
            String firstMode  = null;
            String secondMode = null;
            BatteryWeaponMode [] weaponModes = null ;


            // Only the first '//' splits the text. The array length (1 or 2) is fixed here, and
            // processTraits later relies on it to find a second mode.
            if (modeSeparatorIndex >=0 ){
                // Has a second mode
                firstMode   = text.substring(0, modeSeparatorIndex);
                // +2 skips both slashes. The first part is left untrimmed because
                // createBatteryWeaponMode trims each field itself.
                secondMode  = text.substring(modeSeparatorIndex+2).trim();
                // Create two weapon modes
                weaponModes = new BatteryWeaponMode [2];
            }
            else{
                // Has the single weapon mode
                firstMode   = text.trim();
                // Create single weapon mode array
                weaponModes = new BatteryWeaponMode [1];

            }

            // Create the primary drive as first entry
            weaponModes[0] = BatteryWeaponMode.createBatteryWeaponMode(firstMode, true);

            // The secondary mode is parsed with primaryMode false, so its second comma field is
            // read as rate of fire/accuracy/impact/damage, and it gets no range array.
            if (secondMode != null){
                // Create the secondary drive mode
                weaponModes[1] = BatteryWeaponMode.createBatteryWeaponMode(secondMode, false);
            }

            wpn.setModes(weaponModes);

            return wpn;

        }


        /**
         * Trait text uses the same '//' split as the battery text, and any label before ':' in the
         * second part is dropped, so 'A, B // D.Mode: C' gives mode 0 {A,B} and mode 1 {C}; this
         * is the layout toString writes. Requires modes to be set first, with a second entry
         * whenever the text contains '//'.
         */
        public void processTraits(String traitText){
            // Look for drive mode
            int     modeSeparatorIndex = traitText.indexOf("//");
            String  firstMode  = null;
            String  secondMode = null;
            BatteryWeaponMode[] weaponModes = getModes();

            if (modeSeparatorIndex >=0 ){
                // Has second mode traits
                firstMode   = traitText.substring(0, modeSeparatorIndex);
                secondMode  = traitText.substring(modeSeparatorIndex+2).trim();

                // Remove the drive mode label
                int index = secondMode.indexOf(":");
                // Only the first ':' is used; second-mode text without one is taken whole.
                if (index >= 0){
                    secondMode = secondMode.substring(index+1).trim();
                }
                weaponModes[1].processTraits(secondMode);
            }
            else{
                // A single mode so just get the traits
                firstMode   = traitText.trim();
            }

            // The first mode's text is not label-stripped, so any label it carries stays in its
            // first trait.
            weaponModes[0].processTraits(firstMode);
        }


        /**
         * Collects the inner text of each '[...]' group into arcsOfWeapon, so '[F] [F] [P]' gives
         * {F,F,P}. Text after the last ']' is ignored. Blank input leaves the existing arcs
         * untouched because the loop never runs.
         */
        public void processArcs(String arcs){
            StringBuilder buf = new StringBuilder(arcs.trim());
            StringBuilder weaponTrack = new StringBuilder();
            List <String> weaponDamageTrack = new ArrayList<String> ();

            for (int i=0;i<buf.length();i++){
                char ch = buf.charAt(i);
                weaponTrack.append(ch);

                // Each ']' closes a chunk that began right after the previous ']', so separator
                // text such as spaces sits in front of the '[' and is cut off by the substring.
                if (ch == ']'){
                    // Process arc information
                    String str = weaponTrack.toString().trim();

                    // Look for the []
                    int startIndex = str.indexOf("[");
                    int lastIndex  = str.indexOf("]");

                    // A chunk such as 'F]' without an opening bracket throws
                    // InvalidParameterException, leaving arcsOfWeapon as it was set after the
                    // previous character.
                    if (lastIndex < 0 || startIndex < 0 || startIndex > lastIndex){
                        throw new InvalidParameterException("Weapon Arcs Entry Brackets are missing or in the wrong order.");
                    }

                    weaponDamageTrack.add(str.substring(startIndex+1, lastIndex).trim());
                    weaponTrack.setLength(0);
                }

                // Runs on every character, so the field always reflects the groups closed so far
                // and ends up holding all of them.
                setArcsOfWeapon(weaponDamageTrack.toArray(new String[0]));
            }
        }


        /**
         * Counts equal arcs after sorting, so {F,P,F} becomes '2[F] 1[P]'. Needs arcsOfWeapon to
         * be set; an empty array yields an empty string.
         */
        public String createArcSummary(){
            List <String> arcs   = new ArrayList<String> ();
            StringBuilder builder = new StringBuilder();

            for(String arc:getArcsOfWeapon()){
                arcs.add(arc);
            }

            // Sorting makes equal arcs adjacent, so a single pass can count each run.
            Collections.sort(arcs);
            int     num = 0;
            String  prev = null;

            for (String arc:arcs){
                // A change of value writes the count for the previous run, then the counter
                // restarts for the new value.
                if (prev != null && !prev.equals(arc)){
                    builder.append(num);
                    builder.append("[");
                    builder.append(prev);
                    builder.append("] ");

                    num=0;
                }

                prev=arc;
                num++;
            }

            // Add the final group
            if (prev != null){
                // The last run has no following change to write it, so it is written here, without
                // a trailing space.
                builder.append(num);
                builder.append("[");
                builder.append(prev);
                builder.append("]");
            }

            return builder.toString().trim();
        }


        /**
         * Writes 'label:' and the modes' battery lines joined by ' // ', then a newline with their
         * trait lines joined by ' // D.Mode: ', then a newline with each arc in brackets, e.g.
         * '[F][F][P]'. A null label prints as 'null', and the modes and arcs parts are left out
         * when those arrays are null.
         */
        @Override
        public String  toString(){
            StringBuilder builder = new StringBuilder();
            builder.append(getBattery());
            builder.append(":");

            if (modes != null){
                StringBuilder traits = new StringBuilder();
                for(int i=0;i<modes.length;i++){
                    if (i > 0){
                        builder.append(" // ");
                        // The ' // D.Mode: ' separator is the label that processTraits strips when
                        // it reads this text back.
                        traits.append(" // D.Mode: ");
                    }
                    builder.append(modes[i].getBatteryLine());
                    traits.append(modes[i].getWeaponTraitsLine());
                }

                // Traits on next line
                builder.append("\n");
                builder.append(traits.toString());
            }

            if (arcsOfWeapon != null){
                builder.append("\n");

                for ( int i=0;i<arcsOfWeapon.length;i++){
                    builder.append("[");
                    builder.append(arcsOfWeapon[i]);
                    builder.append("]");
                }
            }

            return builder.toString();
        }


        //**********************************************************************
        // Getters / Setters
        //**********************************************************************

        public String getBattery() {
            return battery;
        }

        public void setBattery(String battery) {
            this.battery = battery;
        }

        public String[] getArcsOfWeapon() {
            return arcsOfWeapon;
        }

        public void setArcsOfWeapon(String[] arcsOfWeapon) {
            this.arcsOfWeapon = arcsOfWeapon;
        }

        public BatteryWeaponMode[] getModes() {
            return modes;
        }

        public void setModes(BatteryWeaponMode[] modes) {
            this.modes = modes;
        }

    }


    /**
     * One firing mode: a weapon type, up to three ranges, the rate-of-fire/accuracy/impact/damage
     * values, and traits. Numbers missing from the parsed text stay 0.
     */
    public static class BatteryWeaponMode implements Serializable {
        //**********************************************************************
        // Class Constants
        //**********************************************************************
        static final long serialVersionUID = 8166493632027543L;


        //**********************************************************************
        // Fields
        //**********************************************************************
        private String weaponType;
        private String [] weaponTraits;
        /**
         * Length 3 for a primary mode that had a range field; null otherwise.
         */
        private int [] range;
        private int rateOfFire;
        private int impact;
        private int accuracy;
        private int damage;


        //**********************************************************************
        // Class Methods
        //**********************************************************************
        static int getRange(String text){

            // Takes the number after the first '-', so '3-6' gives 6 and a plain '9' gives 9; a
            // leading minus is read as the separator, so '-3' gives 3. Non-numeric text throws
            // NumberFormatException.
            int index = text.indexOf("-");
            if (index < 0){
                return Integer.valueOf(text.trim());
            }

            return Integer.valueOf(text.substring(index+1).trim());
        }


        static BatteryWeaponMode createBatteryWeaponMode(String text, boolean primaryMode){

            // Fields are read in order from comma tokens: type, then range (primary mode only),
            // then the slash-separated numbers. StringTokenizer skips empty fields, so a blank
            // field such as ',,' shifts the next field into its place.
            BatteryWeaponMode mode = new BatteryWeaponMode();
            // Extract Battery Information
            // Create Tokenizer with commas
            StringTokenizer tokenizer = new StringTokenizer(text, ",");

            // Weapon Name
            if (tokenizer.hasMoreTokens()){
                String weapon = tokenizer.nextToken().trim();

                // Drops ' TL' and everything after it, so 'Laser TL2' becomes 'Laser'.
                int techLevelIndex = weapon.indexOf(" TL");

                if (techLevelIndex >=0){
                    weapon = weapon.substring(0, techLevelIndex).trim();
                }

                mode.setWeaponType(weapon);
            }

            // Get Range if primary Mode
            if (primaryMode == true && tokenizer.hasMoreTokens()){
                String strRanges = tokenizer.nextToken().trim();

                // Tokenizer ranges by /

                StringTokenizer rangeTokenizer = new StringTokenizer(strRanges, "/");

                // Fixed at three slots: '3/6' gives {3,6,0}, and values past the third are not
                // read.
                int [] arrRange = new int [3];

                int rangeIndex;
                for(rangeIndex = 0;rangeTokenizer.hasMoreTokens() && rangeIndex < 3 ; ++rangeIndex){
                    arrRange[rangeIndex] = getRange(rangeTokenizer.nextToken());
                }

                // Set the ranges
                mode.setRange(arrRange);

            }

            // Get ROF/ACC/Impact/Damage
            if (tokenizer.hasMoreTokens()){
                // For a secondary mode this is the second comma field, since no range was read.
                // The values are rate of fire, accuracy, impact and damage, so '2/4+/1/1' gives 2,
                // 4, 1 and 1; any that are missing stay 0.
                String strMisc = tokenizer.nextToken().trim();
                StringTokenizer miscTokenizer = new StringTokenizer(strMisc, "/");

                // ROF
                if (miscTokenizer.hasMoreTokens()){
                    mode.setRateOfFire(Integer.valueOf(miscTokenizer.nextToken().trim()));
                }

                // Accuracy
                if (miscTokenizer.hasMoreTokens()){
                    String strACC = miscTokenizer.nextToken().trim();

                    // Chop off +
                    if (strACC.endsWith("+")){
                        // Accuracy may carry a trailing '+', as getBatteryLine writes it; '4+' and
                        // '4' both give 4.
                        mode.setAccuracy(Integer.valueOf(strACC.substring(0, strACC.length()-1).trim()));
                    }
                    else{
                        mode.setAccuracy(Integer.valueOf(strACC));
                    }
                }

                // Impact
                if (miscTokenizer.hasMoreTokens()){
                    mode.setImpact(Integer.valueOf(miscTokenizer.nextToken().trim()));
                }

                // Damage
                if (miscTokenizer.hasMoreTokens()){
                    mode.setDamage(Integer.valueOf(miscTokenizer.nextToken().trim()));
                }
            }

            return mode;

        }
        //**********************************************************************
        // Instance Methods
        //**********************************************************************
        public String getBatteryLine(){
            // Rebuilds the comma/slash text, e.g. 'Laser,3/6/9,2/4+/1/1', or 'Laser,2/4+/1/1' when
            // range is null. The TL suffix is not restored, all three range slots are written even
            // when 0, and accuracy always gets a '+'.
            StringBuilder builder = new StringBuilder();
            // 1st block is weaponType
            builder.append(getWeaponType());

            // Ranges
            if (range != null){
                builder.append(",");

                for(int i=0;i<range.length;i++){
                    if (i > 0){
                        builder.append("/");
                    }

                    builder.append(range[i]);
                }
            }

            // Rate of Fire/ACC/Impact/Damage

            builder.append(",");
            builder.append(getRateOfFire());
            builder.append("/");
            builder.append(getAccuracy());
            builder.append("+/");
            builder.append(getImpact());
            builder.append("/");
            builder.append(getDamage());

            return builder.toString();

        }

        /**
         * Joins traits with commas even when they were read with ';'; returns an empty string when
         * there are no traits.
         */
        public String getWeaponTraitsLine(){
            StringBuilder builder = new StringBuilder();
            if (weaponTraits != null){
                for(int i=0;i<weaponTraits.length;i++){
                    if (i > 0){
                        builder.append(",");
                    }
                    builder.append(weaponTraits[i]);
                }
            }

            return builder.toString();
        }

        @Override
        public String toString(){
            StringBuilder builder = new StringBuilder();
            // Get battery line
            builder.append(getBatteryLine());
            // Check if traits available
            String traitsLine = getWeaponTraitsLine();
            // The traits go on a second line only when there is at least one trait character, so a
            // mode without traits prints just its battery line.
            if (traitsLine.length() > 0){
                builder.append("\n");
                builder.append(traitsLine);
            }

            return builder.toString();
        }

        /**
         * A null text leaves the traits unchanged. If the text contains any ';', only ';'
         * separates traits, so 'A, b; C' gives {'A, b', 'C'}; otherwise commas do, so 'A, B' gives
         * {A,B}. Blank text gives an empty array, not null.
         */
        public void processTraits(String traitText){
            if (traitText == null){
                // No traits
                return;
            }

            // Split by , (or ; when present) and add to list
            String sep = ",";
            if (traitText.indexOf(";") >=0 ){
                sep = ";";
            }

            // Tokenize by the separator
            StringTokenizer tokenizer = new StringTokenizer(traitText.trim(), sep);
            List <String> list = new ArrayList<String>();
            while(tokenizer.hasMoreTokens()){
                list.add(tokenizer.nextToken().trim());
            }

            setWeaponTraits(list.toArray(new String [0]));
        }

        //**********************************************************************
        // Getters / Setters
        //**********************************************************************

        public String getWeaponType() {
            return weaponType;
        }

        public void setWeaponType(String weaponType) {
            this.weaponType = weaponType;
        }

        public String[] getWeaponTraits() {
            return weaponTraits;
        }

        public void setWeaponTraits(String[] weaponTraits) {
            this.weaponTraits = weaponTraits;
        }

        public int[] getRange() {
            return range;
        }

        public void setRange(int[] range) {
            this.range = range;
        }

        public int getRateOfFire() {
            return rateOfFire;
        }

        public void setRateOfFire(int rateOfFire) {
            this.rateOfFire = rateOfFire;
        }

        public int getImpact() {
            return impact;
        }

        public void setImpact(int impact) {
            this.impact = impact;
        }

        public int getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(int accuracy) {
            this.accuracy = accuracy;
        }

        public int getDamage() {
            return damage;
        }

        public void setDamage(int damage) {
            this.damage = damage;
        }

    }


    //==========================================================================
    // Instance Member Fields
    //==========================================================================
    private int                 pointValue;
    private String              name;
    private String              classDesignation;
    private String              unitType;
    private String              race;
    private int []              armor;
    private int []              hull;
    private int []              thrust;
    private int []              weapons;
    private int []              ecm;
    private int []              shields;
    private SpecialTrait []     specialTraits;


    //==========================================================================
    // Helper Methods
    //==========================================================================

    public static int []  convertToIntArray(String [] values){
        // Each entry is trimmed and parsed; null in gives null out, and a non-numeric entry throws
        // NumberFormatException.
        if (values== null){
            return null;
        }

        int [] result = new int[values.length];

        for (int i=0;i<values.length;++i){
            result[i] = Integer.valueOf( values[i].trim() );
        }

        return result;
    }


    /**
     * Returns one count per space-delimited segment of a damage row, each count being how many
     * '[_]' boxes that segment holds. Null or empty text gives an empty array.
     */
    public static int [] processSections(String sectionText) {
        if (sectionText == null){
            return new int[0];
        }
        // Check if the string is empty
        if (sectionText.isEmpty()){
            return new int[0];
        }

        // Damage box count per space separated section
        List <Integer> counts = new ArrayList<Integer>();

        // Each pass takes the text from lastIndex up to the next space as one segment; two
        // adjacent spaces yield a segment with a count of 0.
        for (int lastIndex = 0, index = 0; sectionText.indexOf(" ", lastIndex) >= 0; lastIndex = index + 1){
            index = sectionText.indexOf(" ", lastIndex);

            String section = sectionText.substring(lastIndex, index);
            int numSections = 0 ;

            // Get number of damage sections
            for(int last = 0; section.indexOf("[_]", last) >= 0; last=section.indexOf("[_]", last)+1){
                // Each match moves the search one character past the start of the '[_]' just
                // found, so '[_][_][_]' counts 3.
                numSections++;
            }

            // Set Result
            counts.add(numSections);
        }

        int [] result = new int [counts.size()];

        for (int i=0;i<result.length;i++){
            result[i] = counts.get(i);
        }

        return result;
    }


    /**
     * Reads the text inside each bracket pair: '[_]' counts as 0, a number counts as itself, and
     * anything else is dropped, so '[_][2][x][ 4 ]' gives {0,2,4}. Text outside brackets is
     * ignored; null or empty text gives an empty array.
     */
    public static int [] processBoxes(String boxText){
        if (boxText == null){
            return new int[0];
        }
        // Check if the string is empty
        if (boxText.isEmpty()){
            return new int[0];
        }

        // Create list of box values
        ArrayList <Integer> sections = new ArrayList<Integer>();
        boolean  inBracket = false;
        StringBuilder buf = new StringBuilder();

        for(int i=0;i<boxText.length();i++){
            char ch = boxText.charAt(i);

            switch(ch){
                case '[':{
                    // Start of a box
                    inBracket = true;
                    break;
                }
                case ']':{
                    // Check the buffer
                    if (buf.toString().equals("_")){
                        sections.add(0);
                    }
                    else{
                        // Unparsable box text adds nothing, so the result can be shorter than the
                        // number of brackets.
                        try{
                            // Try to convert buffer
                            sections.add(Integer.valueOf(buf.toString().trim()));
                        }
                        catch(NumberFormatException e){
                            // Eat the exception and continue
                        }
                    }

                    // Resetting here keeps text between a ']' and the next '[' out of the buffer.
                    buf.setLength(0);
                    inBracket = false;
                    break;
                }
                default:{
                    if (inBracket){
                        buf.append(ch);
                    }

                    break;
                }
            }
        }

        int[] result = new int [sections.size()];

        for (int i=0;i<result.length;i++){
            result[i] = sections.get(i);
        }

        return result;
    }


    public static NovaShipCardDefinition loadDefinition(byte[] bytes) throws IOException{

        // InputStreamReader without a charset decodes the bytes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));

        return NovaShipCardDefinition.loadDefinition(reader);
    }

    public static NovaShipCardDefinition loadDefinition(String baseDir, String filename, boolean loadAsResource) throws IOException{

        // Resolves the base directory and file name through the shared helpers and passes the
        // reader to the same parser as the byte-array overload.
        BufferedReader reader = new BufferedReader( ReaderUtil.getReader( Util.getFullPath( baseDir, filename, loadAsResource),  loadAsResource) );

        return loadDefinition(reader);
    }

    /**
     * Lines are read once, in order. The header must be the first non-blank line after an optional
     * NAME line; the box lines after it may come in any order.
     */
    private static NovaShipCardDefinition loadDefinition(BufferedReader reader) throws IOException {
        // Load with definition
        NovaShipCardDefinition def = new NovaShipCardDefinition();


        // Read line by line and interpret

        // Read Line
        String line = reader.readLine();

        // An input with no lines at all is rejected with EOFException.
        if (line == null){
            throw new EOFException("The definition file is an empty file.");
        }

        line = line.trim();

        // Check if first line is the name
        if (line.startsWith("NAME:")){
            // 'NAME:' is five characters, so substring(6) also drops the character after the
            // colon; 'NAME: Alpha' gives 'Alpha'.
            def.setName(line.substring(6).trim());

            // Read Next Line the first line header
            line = reader.readLine();
        }

        // Skip any blank lines
        while(line.trim().isEmpty()){
            // Blank lines between the name and the header are skipped before the header is parsed.
            line = reader.readLine();
        }

        // A point value in parentheses marks the first line with class ID/ type
        if (line.indexOf("(") >= 0){
            // Tokenize by space
            StringTokenizer tokenizer = new StringTokenizer(line, " ");

            // first token is point value
            if (tokenizer.hasMoreTokens()){
                // The first token must hold the parenthesised point value, e.g. '(45)'; a '('
                // elsewhere on the line still selects this branch but throws here.
                String token = tokenizer.nextToken();

                int start = token.indexOf("(");

                if (start < 0){
                    throw new InvalidParameterException("Missing the starting paranthese from first line");
                }

                int index = token.indexOf(")");

                if (index<0 || start > index){
                    throw new InvalidParameterException("Missing the ending paranthese from first line");
                }

                // Get Point Value
                String value = token.substring(start+1, index).trim();

                try{
                    // A non-numeric value such as '(x)' is ignored, leaving pointValue at 0.
                    def.setPointValue(Integer.valueOf(value));
                }
                catch (Exception e){
                    // Eat Exception for now...
                }
            }

            if (tokenizer.hasMoreTokens()){
                // The second token is the unit type.
                String token = tokenizer.nextToken();
                def.setUnitType(token);
            }

            StringBuilder builder = new StringBuilder();
            String last = null;

            // Construct the middle of the string
            while(tokenizer.hasMoreTokens()){
                // Each token is appended one step late, so the final token stays in last while all
                // middle tokens go into builder.
                if (last != null){
                    if (builder.length() > 0){
                        builder.append(' ');
                    }

                    builder.append(last);
                }

                last = tokenizer.nextToken();
            }

            def.setClassDesignation(builder.toString());

            // A final token in brackets is the race, so '(45) Cruiser Alpha Beta [Gamma]' gives
            // unit type 'Cruiser', class 'Alpha Beta' and race 'Gamma'. Without brackets the final
            // token joins the class name and race stays unset.
            if (last != null && last.indexOf('[') >= 0){
                // Get the last text quantity
                int start = last.indexOf('[');
                int index = last.indexOf(']');

                // Brackets out of order, such as ']x[', are rejected.
                if (start > index || start < 0 || index < 0){
                    throw new InvalidParameterException("Missing the empire/race parameter (looking for brackets) from first line");
                }

                // Set the race
                def.setRace(last.substring(start+1, index));
            }
            else if (last != null){
                // Combine last to the class designation

                if (builder.length()> 0){
                    builder.append(' ');
                }

                builder.append(last);
                def.setClassDesignation(builder.toString());

            }

        }
        else{
            // Format without point value: <class>-class <race> <unit type>
            int classIndex = line.indexOf("-class");

            // The header without a point value reads like 'Alpha-class Gamma Prime Cruiser': class
            // 'Alpha', race 'Gamma Prime', unit type 'Cruiser', and point value -1. Only the first
            // '-class' is used.
            if (classIndex < 0){
                throw new InvalidParameterException("Missing the -class from first line");
            }

            // The class name precedes -class
            def.setClassDesignation(line.substring(0, classIndex).trim());

            // Tokenize the rest by space
            StringTokenizer tokenizer = new StringTokenizer(line.substring(classIndex + "-class".length()).trim(), " ");

            StringBuilder builder = new StringBuilder();
            String last = null;

            // Everything but the last token is the race
            while(tokenizer.hasMoreTokens()){
                if (last != null){
                    if (builder.length() > 0){
                        builder.append(' ');
                    }

                    builder.append(last);
                }
                last = tokenizer.nextToken();
            }

            // The last token is the unit type
            if (last != null){
                def.setUnitType(last);
            }

            // With a single token after '-class', race is the empty string rather than null.
            def.setRace(builder.toString());

            // No point value in this format
            def.setPointValue(-1);
        }

        BatteryWeapon        battery = null;
        List <BatteryWeapon> weaponList = new ArrayList <BatteryWeapon>();
        // Carried across loop iterations: it is set by ARMOR, HULL and WEAPONS lines and cleared
        // to 0 by the first following line that does not start with '['.
        int          processSection = 0; // Flag to track which damage track indicator is being processed

        // Lines are trimmed, so continuation rows may be indented.
        while ((line  = reader.readLine()) != null){
            line = line.trim();

            // Process line
            // Check if Armor
            if (line.startsWith("ARMOR")){
                // Determine number of NUM_DAMAGE_SECTIONS for each armor block
                int [] sections = processSections(line.substring(5).trim());

                // A later ARMOR line replaces any earlier armor counts.
                def.setArmor(sections);
                processSection = ARMOR_SECTION;
            }
            else{
                // Not an armor line
                if (processSection == ARMOR_SECTION){
                    // A row starting with '[' right after ARMOR, or after another such row,
                    // continues the armor track.
                    if (line.startsWith("[")){
                        // Next line of NUM_DAMAGE_SECTIONS
                        // Determine number of NUM_DAMAGE_SECTIONS for each armor block
                        int [] sections = processSections(line);
                        // Update Armor NUM_DAMAGE_SECTIONS
                        int [] armor = def.getArmor();

                        // Continuation counts overwrite the leading entries rather than adding to
                        // them: header {2,3} then row {4} gives {4,3}. The row must not have more
                        // segments than the ARMOR line, or the index runs past the array.
                        for(int i=0;i<sections.length;++i){
                            armor[i] = sections[i];
                        }

                        def.setArmor(armor);
                    }
                    else{
                        // Any other line ends the armor track. That same line still goes through
                        // the HULL and box checks below, which is why these checks are not chained
                        // with else.
                        processSection = 0;
                    }
                }
            }

            // Check if Hull
            if (line.startsWith("HULL")){
                // Determine number of NUM_DAMAGE_SECTIONS for each Hull block
                int [] sections = processSections(line.substring(5).trim());
                // 'HULL' is four characters, so substring(5) also drops the separator after it.
                def.setHull(sections);
                processSection = HULL_SECTION;

            }
            else{
                // Not a hull line
                if (processSection == HULL_SECTION){
                    if (line.startsWith("[")){
                        // Next line of NUM_DAMAGE_SECTIONS
                        // Determine number of NUM_DAMAGE_SECTIONS for each hull block
                        int [] sections = processSections(line);
                        // Update Hull NUM_DAMAGE_SECTIONS
                        int [] hull = def.getHull();
                        // Same overwrite rule and length limit as the armor continuation rows.
                        for(int i=0;i<sections.length;++i){
                            hull[i] = sections[i];
                        }

                        def.setHull(hull);
                    }
                    else{
                        // Ends the hull track; the line still falls through to the THRUST, ECM and
                        // WEAPONS checks.
                        processSection = 0;
                    }
                }
            }

            // Check if Thrust
            if (line.startsWith("THRUST")){
                // Extract out the thrust, the weapons follow on the same line
                int index = line.indexOf("WEAPONS");

                // 'THRUST' is six characters, and the line must also contain WEAPONS because its
                // index bounds the substring; 'THRUST [_][_] WEAPONS [2]' gives thrust {0,0} and
                // weapons {2}.
                int [] thrust = processBoxes(line.substring(6, index).trim());
                def.setThrust(thrust);

                // Handle weapon at the same time
                int [] weapons = processBoxes(line.substring(index+7).trim());
                def.setWeapons(weapons);
            }

            // Check if ECM
            else if (line.startsWith("ECM")){
                // Extract out the ecm, the shields follow on the same line
                int index = line.indexOf("SHIELDS");
                // 'ECM' is three characters and 'SHIELDS' seven; as with THRUST, SHIELDS must
                // appear on the same line.
                int [] ecm = processBoxes(line.substring(3, index).trim());
                def.setEcm(ecm);

                // Handle shield information
                int [] shld = processBoxes(line.substring(index+7).trim());
                def.setShields(shld);

            }
            else if (line.startsWith("WEAPONS")){
                // A line starting with WEAPONS only changes the flag; the THRUST line, which also
                // names WEAPONS, is matched earlier in this chain and never reaches here.
                processSection = WEAPON_SECTION;
            }
        }

        // Tracks whose lines never appeared stay null, and specialTraits is not filled by this
        // parser.
        return def;
    }


    //==========================================================================
    // Getters / Setters
    //==========================================================================
    public int getPointValue() {
        // -1 for a header without parentheses; 0 when the parenthesised value could not be parsed.
        return pointValue;
    }

    public void setPointValue(int pointValue) {
        this.pointValue = pointValue;
    }

    public String getClassDesignation() {
        return classDesignation;
    }

    public void setClassDesignation(String classDesignation) {
        this.classDesignation = classDesignation;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getRace() {
        // Null in the parenthesised header when the last token has no brackets; empty when the
        // '-class' header has one token after '-class'.
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public int[] getArmor() {
        // Returns the stored array itself; loadDefinition writes armor continuation counts into it
        // through this getter.
        return armor;
    }

    public void setArmor(int[] armor) {
        this.armor = armor;
    }

    public int[] getHull() {
        // Returns the stored array itself; hull continuation rows are written into it in place.
        return hull;
    }

    public void setHull(int[] hull) {
        this.hull = hull;
    }

    public int[] getThrust() {
        return thrust;
    }

    public void setThrust(int[] thrust) {
        this.thrust = thrust;
    }

    public int[] getWeapons() {
        return weapons;
    }

    public void setWeapons(int[] weapons) {
        this.weapons = weapons;
    }

    public int[] getEcm() {
        return ecm;
    }

    public void setEcm(int[] ecm) {
        this.ecm = ecm;
    }

    public int[] getShields() {
        return shields;
    }

    public void setShields(int[] shields) {
        this.shields = shields;
    }

    public SpecialTrait[] getSpecialTraits() {
        return specialTraits;
    }

    public void setSpecialTraits(SpecialTrait[] specialTraits) {
        this.specialTraits = specialTraits;
    }

    public String getName() {
        // Null unless the text began with a NAME: line.
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
