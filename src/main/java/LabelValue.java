/**
 * Holds a text label with an integer value, empty text and zero by default.
 */
final class LabelValue
{
	/** the label */
	public String text;
	/** the value */
	public int value;

	public LabelValue()
	{
		text = "";
		value = 0;
	}
	public LabelValue(String text, int value)
	{
		this.text = text;
		this.value = value;
	}
}
