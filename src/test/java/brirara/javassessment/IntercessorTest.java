/*
 * Tests Intercessor, which rewrites the project's source and recompiles it. setUp compiles five
 * project classes and writes, uncompiled, a solution with Part, Bulk and Spare; the intercessor
 * gets project and solution paths, the introspector only the project. Each test edits classes
 * taken from the introspector, then calls reload, since a Class object loaded before an edit keeps
 * the old members. Tests cover adding, retyping, renaming, removing, copying from the solution,
 * holding edits between openFile and closeFile, and errors when a new file's project path is
 * ambiguous or foreign.
 */
package brirara.javassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import brirara.Workspace;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class IntercessorTest extends Workspace
{
	private String projectPath;
	private Introspector introspector;
	private Intercessor intercessor;
	
	@Before
	public void setUp() throws Exception
	{
		// Tool has a type variable, a field, a constructor, a method with a generic List parameter
		// and a varargs one, giving the rename and remove tests something to change; Part and Bulk
		// start empty, so anything they later declare came from the solution.
		projectPath = compile(write("project",
			"Base.java", "public class Base {}",
			"Item.java", "public class Item { public int count; public void clear(int[] amounts) {} }",
			"Tool.java", "public class Tool<E> { public int size; public Tool(int size) {} public int weigh(int grams) { return 0; }"
				+ " public void fill(java.util.List<E> items, int... counts) {} }",
			"Part.java", "public class Part {}",
			"Bulk.java", "public class Bulk {}"),
			"Base.java", "Item.java", "Tool.java", "Part.java", "Bulk.java");
		// The solution is only written here, never compiled. Part has two fields, two constructors
		// and two getters so copies can be partial; Bulk's members are package-private.
		String solutionPath = write("solution",
			"Part.java", "public class Part { private int a; private int b; public Part() {} public Part(int a) { this.a = a; }"
				+ " public int getA() { return a; } public int getB() { return b; } }",
			"Bulk.java", "public class Bulk { int x; Bulk() {} Bulk(int x) { this.x = x; } int getX() { return x; } }",
			"Spare.java", "public class Spare { public int spare() { return 1; } }");
		introspector = new Introspector(new String[]{projectPath});
		intercessor = new Intercessor(new String[]{projectPath}, new String[]{solutionPath});
	}
	
	/**
	 * refresh comes first so the lookup returns the recompiled class instead of the one loaded
	 * before the edits.
	 */
	private Class<?> reload(String className)
	{
		introspector.refresh();
		return introspector.getClass(className);
	}
	
	@Test
	public void addsMembersModifiersAndTypesToAClass()
	{
		Class<?> item = introspector.getClass("Item");
		// The parameters of clear are reused below, so the new constructor and reset both take an
		// int array.
		Method clear = introspector.getDeclaredMethod(item, "clear", int[].class);
		
		intercessor.addField(item, Modifier.PRIVATE, String.class, "name");
		intercessor.addField(item, Modifier.PRIVATE, Runnable.class, "task");
		intercessor.addConstructor(item, Modifier.PUBLIC, clear.getParameters());
		intercessor.addMethod(item, Modifier.PUBLIC, void.class, "reset", clear.getParameters());
		// Clear was public and is expected to end private and not public, so adding an access
		// modifier replaces the old one.
		intercessor.addModifier(clear, Modifier.PRIVATE);
		// The class is later expected to be both final and public, so FINAL is added next to
		// public.
		intercessor.addModifier(item, Modifier.FINAL);
		intercessor.addImplement(item, Serializable.class);
		intercessor.addGenericTypeParameter(item, "E");
		// Base is a compiled project class, so Item can extend it when recompiled.
		intercessor.setSuperclass(item, introspector.getClass("Base"));
		item = reload("Item");
		
		assertTrue(introspector.checkDeclaredField(item, "name", String.class, false));
		assertTrue(introspector.checkDeclaredField(item, "task", Runnable.class, false));
		assertTrue(introspector.checkDeclaredConstructor(item, new Class<?>[]{int[].class}, false));
		assertTrue(introspector.checkDeclaredMethod(item, "reset", new Class<?>[]{int[].class}, void.class, false));
		clear = introspector.getDeclaredMethod(item, "clear", int[].class);
		assertTrue(introspector.isPrivate(clear) && !introspector.isPublic(clear));
		assertTrue(introspector.isFinal(item) && introspector.isPublic(item));
		assertTrue(introspector.checkImplements(item, Serializable.class));
		assertEquals(1, introspector.getGenericTypeParameterCount(item));
		assertTrue(introspector.checkSuperclass(item, introspector.getClass("Base")));
	}
	
	@Test
	public void setsTypesAndNames()
	{
		Class<?> tool = introspector.getClass("Tool");
		Method weigh = introspector.getDeclaredMethod(tool, "weigh", int.class);
		
		// These edits all use the Field and Method objects taken before any change; size and weigh
		// are still found by those names because the introspector is not refreshed until reload.
		intercessor.setType(introspector.getDeclaredField(tool, "size"), long.class);
		intercessor.setType(weigh, long.class);
		intercessor.setName(weigh.getParameters()[0], "kilos");
		intercessor.setName(weigh, "measure");
		intercessor.setName(introspector.getDeclaredField(tool, "size"), "length");
		// fill is found by its erased types: List for the generic parameter and int[] for the
		// varargs.
		intercessor.setName(introspector.getDeclaredMethod(tool, "fill", List.class, int[].class), "load");
		tool = reload("Tool");
		
		assertTrue(introspector.checkDeclaredField(tool, "length", long.class, false));
		Method measure = introspector.getDeclaredMethod(tool, "measure", new Class<?>[]{int.class}, long.class, false);
		assertTrue(introspector.checkParameter(measure, "kilos"));
		// weigh is not found even with wrappers allowed, so the rename removed the old name rather
		// than adding an overload.
		assertFalse(introspector.checkDeclaredMethod(tool, "weigh", new Class<?>[]{int.class}, true));
		assertTrue(introspector.checkDeclaredMethod(tool, "load", new Class<?>[]{List.class, int[].class}, false));
	}
	
	@Test
	public void removesMembersAndGenericTypeParameters()
	{
		Class<?> tool = introspector.getClass("Tool");
		
		// After removing constructors the int constructor is checked as absent rather than
		// counted, since Java gives a class without constructors a default one.
		intercessor.removeFields(tool);
		intercessor.removeConstructors(tool);
		intercessor.removeMethods(tool);
		intercessor.removeGenericTypeParameters(tool);
		tool = reload("Tool");
		
		assertEquals(0, introspector.getDeclaredFieldCount(tool));
		assertFalse(introspector.checkDeclaredConstructor(tool, new Class<?>[]{int.class}, false));
		assertEquals(0, introspector.getDeclaredMethodCount(tool));
		assertEquals(0, introspector.getGenericTypeParameterCount(tool));
	}
	
	@Test
	public void addsAFileWithAClassAndAnInterface()
	{
		// addFile needs no path because the intercessor has a single project path; Extra is public
		// and Shape, with modifier 0, is package-private in that file, and refresh is needed
		// before either is seen.
		intercessor.addFile("Extra.java");
		intercessor.addClass("Extra.java", Modifier.PUBLIC, "Extra");
		intercessor.addInterface("Extra.java", 0, "Shape");
		introspector.refresh();
		
		assertTrue(introspector.checkClassExists("Extra"));
		assertTrue(introspector.isInterface(introspector.getClass("Shape")));
	}
	
	@Test
	public void copiesFilesAndMembersFromTheSolution()
	{
		Class<?> part = introspector.getClass("Part");
		// Only a, the int constructor and getA are copied, so Part ends with one field, one
		// constructor and one method; with a constructor declared, no default one is added.
		intercessor.copyField(part, "a");
		intercessor.copyConstructor(part, int.class);
		intercessor.copyMethod(part, "getA");
		
		Class<?> bulk = introspector.getClass("Bulk");
		// Copying every member of Bulk gives x, both constructors and getX: counts 1, 2 and 1.
		intercessor.copyFields(bulk);
		intercessor.copyConstructors(bulk);
		intercessor.copyMethods(bulk);
		
		// Spare exists only in the solution, so copyFile creates it in the project.
		intercessor.copyFile("Spare.java");
		part = reload("Part");
		// One refresh inside reload covers every class, so Bulk is looked up without another.
		bulk = introspector.getClass("Bulk");
		
		assertTrue(introspector.checkDeclaredField(part, "a") && !introspector.checkDeclaredField(part, "b"));
		assertEquals(1, introspector.getDeclaredConstructorCount(part));
		assertTrue(introspector.checkDeclaredConstructor(part, new Class<?>[]{int.class}, false));
		assertEquals(1, introspector.getDeclaredMethodCount(part));
		assertEquals(1, introspector.getDeclaredFieldCount(bulk));
		assertEquals(2, introspector.getDeclaredConstructorCount(bulk));
		assertEquals(1, introspector.getDeclaredMethodCount(bulk));
		assertTrue(introspector.checkDeclaredMethod(introspector.getClass("Spare"), "spare", new Class<?>[]{}, false));
		
		// Copying Part.java replaces the whole file with the solution's, so Part now has both
		// getters.
		intercessor.copyFile("Part.java");
		assertEquals(2, introspector.getDeclaredMethodCount(reload("Part")));
	}
	
	@Test
	public void anOpenedFileIsWrittenAndCompiledOnClose() throws Exception
	{
		Class<?> item = introspector.getClass("Item");
		// The source is read before any edit so it can be compared after the first edits.
		String source = new String(Files.readAllBytes(Paths.get(projectPath, "Item.java")));
		
		// Between openFile and closeFile the edits are held back: the file on disk stays the same
		// and reset is not seen even after a refresh; closeFile applies both edits at once.
		intercessor.openFile("Item.java");
		intercessor.addMethod(item, Modifier.PUBLIC, void.class, "reset");
		intercessor.addField(item, Modifier.PUBLIC, int.class, "total");
		assertEquals(source, new String(Files.readAllBytes(Paths.get(projectPath, "Item.java"))));
		assertFalse(introspector.checkDeclaredMethod(reload("Item"), "reset", new Class<?>[]{}, false));
		
		intercessor.closeFile("Item.java");
		item = reload("Item");
		assertTrue(introspector.checkDeclaredMethod(item, "reset", new Class<?>[]{}, false));
		assertTrue(introspector.checkDeclaredField(item, "total"));
	}
	
	@Test
	public void aFileNeedsOneOfTheProjectPaths() throws Exception
	{
		// write with no file pairs only returns a path; nothing is created under it.
		String otherPath = write("other");
		Intercessor twoPaths = new Intercessor(new String[]{projectPath, otherPath}, new String[]{});
		
		// With two project paths, addFile and copyFile without a path are rejected, and a path
		// outside the project fails with a different message.
		assertFails("You should specify which path of the project you want to create the file in", () -> twoPaths.addFile("New.java"));
		assertFails("You should specify which path of the project you want to create the file in", () -> twoPaths.copyFile("New.java"));
		assertFails("The path you have specified is not one of the project", () -> intercessor.addFile(otherPath, "New.java"));
	}
	
	/**
	 * If the edit completes, an AssertionError is thrown; it is not a RuntimeException, so the
	 * catch below lets it fail the test, and otherwise the message must match exactly.
	 */
	private void assertFails(String message, Runnable edit)
	{
		try
		{
			edit.run();
			throw new AssertionError("The edit was accepted");
		}
		catch (RuntimeException e)
		{
			assertEquals(message, e.getMessage());
		}
	}
}
