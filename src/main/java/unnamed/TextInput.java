package unnamed;

/**
 * A one-line text field.
 */
public interface TextInput
{
}
