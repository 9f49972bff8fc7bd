package gub.plugins.game.sfb;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A turn's speed plot read from its text form: comma-separated speed changes, each "speed" or
 * "speed@impulse"; a change without an impulse starts at impulse 1. Changes are kept in impulse
 * order. Example: "10,20@9,4@25" is speed 10 on impulses 1-8, 20 on 9-24 and 4 on 25-32.
 */
public class SpeedPlot
{
	public static final int NUM_OF_IMPULSES = 32;

	List<SpeedImpulse> breaks = new ArrayList<SpeedImpulse>();

	public SpeedPlot(String plot)
	{
		if(plot == null)
			return;

		StringTokenizer tokenizer = new StringTokenizer(plot, ",");

		while(tokenizer.hasMoreTokens())
		{
			String part = tokenizer.nextToken().trim();

			if(part.length() == 0)
				continue;

			int index = part.indexOf('@');
			int speed;
			int impulse;

			if(index < 0)
			{
				// A part that is not a number throws NumberFormatException out of the constructor.
				speed = Integer.parseInt(part);
				impulse = 1;
			}
			else
			{
				speed = Integer.parseInt(part.substring(0, index).trim());
				impulse = Integer.parseInt(part.substring(index + 1).trim());
			}

			int pos = breaks.size();

			// Insertion keeps changes in impulse order. Equal impulses keep their input order, so
			// the later one wins in getSpeed, e.g. "10,20" gives 20 from impulse 1.
			while((pos > 0) && (breaks.get(pos - 1).startingImpulse > impulse))
				pos--;

			breaks.add(pos, new SpeedImpulse(speed, impulse));
		}
	}

	/**
	 * The speed in effect on an impulse of the turn (1 to 32), or Integer.MIN_VALUE when the plot
	 * has no speed for it.
	 */
	public int getSpeed(int impulse)
	{
		// Stays at MIN_VALUE when no change starts on or before the impulse, e.g. "20@9" on
		// impulse 5.
		int speed = Integer.MIN_VALUE;

		if((impulse < 1) || (impulse > NUM_OF_IMPULSES))
			return speed;

		for(SpeedImpulse si : breaks)
		{
			if(si.startingImpulse <= impulse)
				speed = si.speed;
		}

		return speed;
	}

	/**
	 * The speed changes in impulse order; the first one is the starting speed.
	 */
	public List<SpeedImpulse> getSpeedBreaks()
	{
		return breaks;
	}

	/**
	 * Hexes moved over the whole turn, impulse by impulse at the speed plotted for it.
	 */
	public int numOfMoves()
	{
		int moves = 0;

		for(int impulse = 1; impulse <= NUM_OF_IMPULSES; impulse++)
		{
			int speed = getSpeed(impulse);

			if(speed != Integer.MIN_VALUE)
				moves += movesOnImpulse(speed, impulse);
		}

		return moves;
	}

	/**
	 * Each full 32 of speed gives one move per impulse; a remainder r adds one when
	 * (r * impulse) % 32 < r.
	 */
	static int movesOnImpulse(int speed, int impulse)
	{
		int moves = 0;

		// A negative speed moves as often as the same speed forward.
		speed = Math.abs(speed);

		while(speed > NUM_OF_IMPULSES)
		{
			speed -= NUM_OF_IMPULSES;
			moves++;
		}

		// E.g. speed 10 moves on impulse 4 (40 % 32 = 8 < 10) but not on impulse 3 (30). Speed 32
		// stays here as remainder 32 and moves on every impulse.
		if((speed * impulse) % NUM_OF_IMPULSES < speed)
			moves++;

		return moves;
	}

	public String toString()
	{
		StringBuilder builder = new StringBuilder();

		for(SpeedImpulse si : breaks)
		{
			if(builder.length() > 0)
				builder.append(',');

			builder.append(si.speed);
			// Every change is written with its impulse, so "10" comes back as "10@1", which parses
			// to the same plot.
			builder.append('@');
			builder.append(si.startingImpulse);
		}

		return builder.toString();
	}

	public static class SpeedImpulse
	{
		public int speed;
		public int startingImpulse;

		public SpeedImpulse(int speed, int startingImpulse)
		{
			this.speed = speed;
			this.startingImpulse = startingImpulse;
		}
	}
}
