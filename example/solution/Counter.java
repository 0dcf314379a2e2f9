public class Counter
{
	private int value;
	
	public void increment()
	{
		value++;
	}
	
	public void add(int amount)
	{
		value += amount;
	}
	
	public int getValue()
	{
		return value;
	}
}
