package gub;

import java.security.SecureRandom;

/**
 * The internal die roller, used offline and when no external roller is chosen or reachable.
 */
public class RandomDice
{
	SecureRandom random = new SecureRandom();

	/**
	 * @return 0 to numberOfSides-1, each equally likely
	 */
	public int rollDie(int numberOfSides)
	{
		// numberOfSides must be positive, or nextInt throws IllegalArgumentException;
		// Util.rollDice returns early below 2.
		return random.nextInt(numberOfSides);
	}
}
