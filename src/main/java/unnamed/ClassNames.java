package unnamed;

/**
 * Class names without their package, for messages.
 */
public class ClassNames
{
	/**
	 * Delegates to ZeroGUtil. getSimpleName takes a Class instead of an instance.
	 */
	public static String getClassSimpleNameOf(Object o)
	{
		return ZeroGUtil.getClassSimpleNameOf(o);
	}

	public static String getSimpleName(Class c)
	{
		return ZeroGUtil.getSimpleName(c);
	}
}
