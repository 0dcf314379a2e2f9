/**
 * Test case whose two boolean methods check increment and that adding a negative amount keeps
 * zero.
 */
public class CounterTest
{
	public boolean testIncrement()
	{
		Counter counter = new Counter();
		counter.increment();
		return counter.getValue() == 1;
	}
	
	public boolean testAddNegativeKeepsZero()
	{
		Counter counter = new Counter();
		counter.add(-1);
		return counter.getValue() == 0;
	}
}
