import brirara.javassessment.Assessor;

/**
 * Calificador del ejemplo: revisa, completa y califica la clase Counter del alumno.
 */
public class CounterAssessor extends Assessor
{
	/**
	 * Comprueba si Counter declara el método "add(int)".
	 */
	public boolean hasAdd()
	{
		Class<?> counter = introspector.getClass("Counter");
		return introspector.checkDeclaredMethod(counter, "add", new Class<?>[]{int.class}, false);
	}
	
	/**
	 * Copia el método "add(int)" desde la solución.
	 */
	public void copyAdd()
	{
		intercessor.copyMethod(introspector.getClass("Counter"), "add", int.class);
	}
	
	/**
	 * Califica con los casos de prueba de CounterTest.
	 */
	public double grade()
	{
		return tester.executeTestCases("CounterTest");
	}
}
