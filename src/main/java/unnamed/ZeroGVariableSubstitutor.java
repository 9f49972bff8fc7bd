package unnamed;

import com.zerog.ia.installer.util.VariableManager;

/**
 * Replaces installer variables, written $NAME$, with their values. A variable with no value is
 * left as written.
 */
public class ZeroGVariableSubstitutor
{
	private static final ZeroGVariableSubstitutor instance = new ZeroGVariableSubstitutor();

	public static ZeroGVariableSubstitutor getInstance()
	{
		return instance;
	}

	public String substitute(String s)
	{
		StringBuffer result = new StringBuffer();
		int from = 0;
		for(int start; (start = s.indexOf('$', from)) != -1;)
		{
			int end = s.indexOf('$', start + 1);
			// A "$" with no closing "$" ends the scan; the tail append below copies it and the
			// rest of the string unchanged.
			if(end == -1)
				break;
			String value = VariableManager.c().b(s.substring(start, end + 1));
			if(value == null)
			{
				// Not a set variable: keep the first "$" and look again from the second.
				result.append(s, from, end);
				from = end;
			}
			else
			{
				// The whole "$NAME$", both signs included, gives way to the value.
				result.append(s, from, start).append(value);
				from = end + 1;
			}
		}
		return result.append(s.substring(from)).toString();
	}
}
