/**
 * Keeps an int count, starting at zero, that each increment call raises by one.
 */
public class Counter
{
	private int value;
	
	public void increment()
	{
		value++;
	}
	
	public int getValue()
	{
		return value;
	}
}
