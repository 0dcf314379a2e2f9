/*
 * Tests which loader defines a class in AssessorClassLoader. setUp compiles Box into a local
 * folder and copies the compiled Misc there under its package path, so brirara.misc.Misc is
 * reachable both locally and on the system classpath. The tests expect the local loader to define
 * it by default, the system copy once it is excluded by exact name or by prefix, and the local one
 * again when an inclusion overrides an exclusion. They also expect a parent loader to serve
 * classes in the paths given as its own, and array names to resolve to array classes.
 */
package brirara;

import static org.junit.Assert.assertSame;

import brirara.misc.Misc;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

public class AssessorClassLoaderTest extends Workspace
{
	private static final String MISC = "brirara.misc.Misc";
	
	private String localPath;
	private AssessorClassLoader loader;
	
	@Before
	public void setUp() throws Exception
	{
		// Una copia de Misc, que también está en el classpath del sistema, y una clase propia.
		localPath = compile(write("local", "Box.java", "public class Box {}"), "Box.java");
		// The copy keeps the brirara/misc folder layout so its binary name equals the one on the
		// system classpath, which lets assertSame tell the two copies apart.
		Path miscCopy = Paths.get(localPath, "brirara", "misc", "Misc.class");
		Files.createDirectories(miscCopy.getParent());
		
		// A relative resource name resolves against Misc's package, so this reads the class file
		// that the system loader uses.
		try (InputStream misc = Misc.class.getResourceAsStream("Misc.class"))
		{
			Files.copy(misc, miscCopy);
		}
		
		loader = new AssessorClassLoader(localPath);
	}
	
	@Test
	public void loadsFromTheLocalPathUnlessExcluded() throws Exception
	{
		// With no exclusions the local copy is preferred over the system one, so the defining
		// loader is the test's loader.
		assertSame(loader, loader.loadClass(MISC).getClassLoader());
		
		AssessorClassLoader byClass = new AssessorClassLoader(localPath);
		byClass.excludeClass(MISC);
		assertSame(Misc.class, byClass.loadClass(MISC));
		
		AssessorClassLoader byPath = new AssessorClassLoader(localPath);
		// The prefix keeps its trailing dot and covers brirara.misc.Misc, so the result is the
		// very Class object Misc.class.
		byPath.excludePath("brirara.");
		assertSame(Misc.class, byPath.loadClass(MISC));
	}
	
	@Test
	public void anInclusionWinsOverAnExclusion() throws Exception
	{
		loader.excludePath("brirara.");
		// An exact inclusion is expected to override a prefix exclusion, and below a prefix
		// inclusion overrides an exact exclusion.
		loader.includeClass(MISC);
		assertSame(loader, loader.loadClass(MISC).getClassLoader());
		
		AssessorClassLoader byPath = new AssessorClassLoader(localPath);
		byPath.excludeClass(MISC);
		byPath.includePath("brirara.misc.");
		assertSame(byPath, byPath.loadClass(MISC).getClassLoader());
	}
	
	@Test
	public void aClassOfTheParentClasspathIsLoadedByTheParent() throws Exception
	{
		String parentPath = compile(write("parent", "Shelf.java", "public class Shelf {}"), "Shelf.java");
		AssessorClassLoader parent = new AssessorClassLoader(parentPath);
		// The third argument marks parentPath as served by the parent, so Shelf is delegated while
		// Box, found only in localPath, is defined by the child.
		AssessorClassLoader child = new AssessorClassLoader(parent, new String[]{localPath}, new String[]{parentPath});
		
		assertSame(parent, child.loadClass("Shelf").getClassLoader());
		assertSame(child, child.loadClass("Box").getClassLoader());
	}
	
	@Test
	public void loadsArrayClasses() throws Exception
	{
		// A primitive array name maps to the built-in class, and "Box[][]" yields a
		// two-dimensional array whose innermost component is the Box this loader defines.
		assertSame(int[].class, loader.loadClass("int[]"));
		
		Class<?> boxes = loader.loadClass("Box[][]");
		assertSame(loader.loadClass("Box"), boxes.getComponentType().getComponentType());
	}
}
