/*
 * Tests BriraRa, which loads an assessor and calls its methods by name. setUp compiles a project
 * Box with one method and writes JobsAssessor, whose methods cover reflection, a String argument,
 * an int argument, a CharSequence argument and an overridden refresh. load builds a BriraRa from
 * the assessor folder with only the project paths filled. Tests cover loading by name and its
 * failure, wrapping an existing instance, listing methods, calling by name or by Method, null for
 * unknown names, and refresh picking up a recompiled Box.
 */
package brirara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import brirara.javassessment.misc.JavaCompiler;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class BriraRaTest extends Workspace
{
	/**
	 * Box declares only size, so inspect returns 1 until the refresh test adds a second method.
	 */
	private static final String BOX = "public class Box { public int size() { return 0; } }";
	
	private String assessorPath;
	private String[] projectPaths;
	private String[] noPaths = new String[]{};
	
	@Before
	public void setUp() throws Exception
	{
		projectPaths = new String[]{compile(write("project", "Box.java", BOX), "Box.java")};
		assessorPath = write("assessor", "JobsAssessor.java",
			"public class JobsAssessor extends brirara.javassessment.Assessor {"
			+ " public int inspect() { return introspector.getDeclaredMethodCount(introspector.getClass(\"Box\")); }"
			+ " public String echo(String text) { return \"echo \" + text; }"
			+ " public int twice(int number) { return 2 * number; }"
			+ " public int length(CharSequence text) { return text.length(); }"
			+ " public void refresh() { super.refresh(); } }");
		// The assessor is compiled against the test's own class path because it extends Assessor;
		// Box is not needed at compile time since inspect looks it up by name.
		JavaCompiler.compileFile(System.getProperty("java.class.path"), new File(assessorPath + "JobsAssessor.java"));
	}
	
	private BriraRa load(String assessorName)
	{
		return new BriraRa(assessorPath, assessorName, noPaths, projectPaths, noPaths, noPaths);
	}
	
	@Test
	public void loadsAssessorFromItsFolderAndRunsAMethod()
	{
		// inspect counts the declared methods of the project's Box: only size, so 1.
		assertEquals(1, load("JobsAssessor").execute("inspect"));
	}
	
	@Test
	public void aWrongAssessorNameCannotBeLoaded()
	{
		try
		{
			load("MissingAssessor");
			throw new AssertionError("The assessor was loaded");
		}
		catch (RuntimeException e)
		{
			// The failure is expected as a RuntimeException with exactly this message.
			assertEquals("The assessor cannot be loaded", e.getMessage());
		}
	}
	
	/**
	 * Calificador entregado como instancia.
	 */
	public static class InstanceAssessor extends brirara.javassessment.Assessor
	{
		public boolean hasBox()
		{
			return introspector.checkClassExists("Box");
		}
	}
	
	@Test
	public void wrapsAnAssessorInstance()
	{
		// This constructor takes a built assessor instead of a folder and class name; the project
		// paths still reach its introspector, since hasBox finds Box.
		BriraRa briraRa = new BriraRa(new InstanceAssessor(), projectPaths, noPaths, noPaths);
		assertEquals(true, briraRa.execute("hasBox"));
		assertTrue(briraRa.getMethods().contains("hasBox"));
	}
	
	@Test
	public void listsTheMethodsOfAnAssessorLoadedByPath()
	{
		List<String> methods = load("JobsAssessor").getMethods();
		assertTrue(methods.contains("inspect"));
		assertTrue(methods.contains("echo"));
		// Listing is expected to leave out refresh, though JobsAssessor declares it public, and
		// methods inherited from Object such as wait.
		assertFalse(methods.contains("refresh"));
		assertFalse(methods.contains("wait"));
	}
	
	@Test
	public void runsMethodsByNameAndByMethod()
	{
		BriraRa briraRa = load("JobsAssessor");
		// 21 reaches the int parameter of twice and a String reaches the CharSequence parameter of
		// length, so calls by name accept wrappers and supertypes.
		assertEquals("echo hi", briraRa.execute("echo", "hi"));
		assertEquals(42, briraRa.execute("twice", 21));
		assertEquals(3, briraRa.execute("length", "abc"));
		
		Method echo = briraRa.getDeclaredMethod("echo", String.class);
		assertEquals("echo ho", briraRa.execute(echo, "ho"));
		
		assertNull(briraRa.execute("missing"));
		// getDeclaredMethod needs the exact parameter types, so echo with none gives null, as does
		// executing an unknown name.
		assertNull(briraRa.getDeclaredMethod("echo"));
	}
	
	@Test
	public void refreshShowsTheClassChangedOnDisk() throws Exception
	{
		BriraRa briraRa = load("JobsAssessor");
		assertEquals(1, briraRa.execute("inspect"));
		
		// The first "} }" closes size and the class, so clear is inserted before the last brace,
		// giving Box two methods.
		write("project", "Box.java", BOX.replace("} }", "} public void clear() {} }"));
		compile(projectPaths[0], "Box.java");
		// Recompiling alone is not seen: the Box already loaded stays, so the count is 1 until
		// refresh.
		assertEquals(1, briraRa.execute("inspect"));
		
		briraRa.refresh();
		assertEquals(2, briraRa.execute("inspect"));
	}
}
