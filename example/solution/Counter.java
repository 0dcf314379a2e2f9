public class Counter
{
	private int value;
	
	public void increment()
	{
		value++;
	}
	
	/**
	 * Zero is skipped as well, and a sum past Integer.MAX_VALUE wraps to a negative value.
	 */
	public void add(int amount)
	{
		// Una cantidad negativa no cambia el contador.
		if (amount > 0)
		{
			value += amount;
		}
	}
	
	public int getValue()
	{
		return value;
	}
}
