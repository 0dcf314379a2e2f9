/*
 * Tests Tester, which runs test case classes against the project and grades them. setUp compiles a
 * Box whose size is 2 and writes three uncompiled test cases: BoxTest mixes passing, failing,
 * throwing, parameterized, int-returning and non-test methods; EmptyTest has no test methods;
 * BrokenTest cannot compile because Box has no lid.
 */
package brirara.javassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import brirara.Workspace;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

public class TesterTest extends Workspace
{
	private Tester tester;
	
	@Before
	public void setUp() throws Exception
	{
		String projectPath = compile(write("project", "Box.java", "public class Box { public int size() { return 2; } }"), "Box.java");
		String testCasesPath = write("testcases",
			"BoxTest.java", "public class BoxTest {"
				+ " public boolean testSize() { return new Box().size() == 2; }"
				+ " public boolean testEmpty() { return new Box().size() == 0; }"
				+ " public boolean testThrows() { throw new IllegalStateException(); }"
				+ " public boolean testSizeIs(int size) { return new Box().size() == size; }"
				+ " public int testCount() { return 1; }"
				+ " public boolean check() { return true; } }",
			"EmptyTest.java", "public class EmptyTest { public boolean check() { return true; } }",
			"BrokenTest.java", "public class BrokenTest { public boolean testLid() { return new Box().lid(); } }");
		tester = new Tester(new String[]{projectPath}, new String[]{testCasesPath});
	}
	
	@Test
	public void gradesWithTheTestMethodsThatReturnTrue()
	{
		// One passing method out of three counted gives 100 / 3, about 33.33, checked to within
		// 1e-9.
		assertEquals(100.0 / 3, tester.executeTestCases("BoxTest"), 1e-9);
	}
	
	@Test
	public void gradesZeroWithoutTestMethodsOrWhenTheTestCaseDoesNotCompile()
	{
		// A class with no test methods and one that fails to compile both grade 0 instead of
		// throwing.
		assertEquals(0, tester.executeTestCases("EmptyTest"), 0);
		assertEquals(0, tester.executeTestCases("BrokenTest"), 0);
	}
	
	@Test
	public void aMissingTestCaseFileCannotBeFound()
	{
		try
		{
			tester.executeTestCases("MissingTest");
			throw new AssertionError("The test case was found");
		}
		catch (RuntimeException e)
		{
			// A missing file throws with the test case name in its message.
			assertEquals("The MissingTest test case file cannot be found", e.getMessage());
		}
	}
	
	@Test
	public void runsSingleTestCases()
	{
		// getTestCases returns all six declared methods of BoxTest, including check and testCount.
		assertEquals(6, tester.getTestCases("BoxTest").length);
		
		// Integer finds testSizeIs(int) and 2 is passed to it; looking it up with no parameter
		// types gives null.
		Method sizeIs = tester.getTestCase("BoxTest", "testSizeIs", Integer.class);
		assertNotNull(sizeIs);
		assertEquals(true, tester.executeTestCase(sizeIs, 2));
		assertNull(tester.getTestCase("BoxTest", "testSizeIs"));
		
		assertEquals(false, tester.executeTestCase("BoxTest", "testEmpty"));
		// size 2 differs from 3, so false; a test that throws yields null instead of an exception.
		assertEquals(false, tester.executeTestCase("BoxTest", "testSizeIs", 3));
		assertNull(tester.executeTestCase("BoxTest", "testThrows"));
	}
}
