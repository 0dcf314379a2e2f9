/*
 * Tests the reflection queries of Introspector on a compiled project. setUp writes a package shop
 * with Base and a final generic Box<T> that extends Base, implements Serializable, and declares a
 * private and a protected field, one constructor, a public and a package-private method and an
 * inner class Lid; box holds the loaded Box. Tests check class listing and lookup, header checks
 * and member counts, and matching of fields, constructors, methods and parameters with or without
 * wrapper types and against the type variable T.
 */
package brirara.javassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import brirara.Workspace;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class IntrospectorTest extends Workspace
{
	private Introspector introspector;
	private Class<?> box;
	
	@Before
	public void setUp() throws Exception
	{
		String projectPath = write("project",
			"shop/Base.java", "package shop; public class Base {}",
			"shop/Box.java", "package shop; public final class Box<T> extends Base implements java.io.Serializable {"
				+ " private int count; protected T item;"
				+ " public Box(int count) { this.count = count; }"
				+ " public T get() { return item; }"
				+ " int add(int amount, T extra) { return count += amount; }"
				+ " class Lid {} }");
		// Base is compiled first, so its class file is already in the folder used as classpath
		// when Box is compiled.
		compile(projectPath, "shop/Base.java", "shop/Box.java");
		introspector = new Introspector(new String[]{projectPath});
		box = introspector.getClass("shop.Box");
	}
	
	@Test
	public void loadsTheClassesOfTheProject()
	{
		Set<String> names = new HashSet<String>();
		
		for (Class<?> clazz : introspector.getClasses())
		{
			names.add(clazz.getName());
		}
		
		// getClasses includes the inner class shop.Box$Lid, giving three names, while
		// getTopClasses leaves it out, giving two.
		assertEquals(new HashSet<String>(Arrays.asList("shop.Base", "shop.Box", "shop.Box$Lid")), names);
		assertEquals(2, introspector.getTopClasses().length);
		
		// Array names resolve as in the class loader: primitive arrays to built-in classes and
		// "shop.Box[][]" to arrays of this Box.
		assertSame(int[].class, introspector.getClass("int[]"));
		assertSame(box, introspector.getClass("shop.Box[][]").getComponentType().getComponentType());
		assertTrue(introspector.checkClassExists("shop.Base"));
		assertFalse(introspector.checkClassExists("shop.Missing"));
	}
	
	@Test
	public void checksTheHeaderOfAClass()
	{
		assertTrue(introspector.checkSuperclass(box, introspector.getClass("shop.Base")));
		// Only the direct superclass counts: Object is an ancestor of Box but the check is false.
		assertFalse(introspector.checkSuperclass(box, Object.class));
		assertTrue(introspector.checkImplements(box, Serializable.class));
		assertFalse(introspector.checkImplements(box, Runnable.class));
		
		assertTrue(introspector.isPublic(box) && introspector.isFinal(box));
		assertFalse(introspector.isAbstract(box) || introspector.isInterface(box));
		
		assertEquals(1, introspector.getInterfaceCount(box));
		// count and item are the two fields and get and add the two methods; Lid counts as
		// neither.
		assertEquals(2, introspector.getDeclaredFieldCount(box));
		assertEquals(1, introspector.getDeclaredConstructorCount(box));
		assertEquals(2, introspector.getDeclaredMethodCount(box));
		assertEquals(1, introspector.getGenericTypeParameterCount(box));
	}
	
	@Test
	public void checksFieldsByClassAndByGenericType()
	{
		TypeVariable<?> t = introspector.getGenericTypeParameters(box)[0];
		
		assertTrue(introspector.checkDeclaredField(box, "count", int.class, false));
		// Integer matches int only when wrappers are allowed, and long never does, so the flag
		// allows boxing, not widening.
		assertFalse(introspector.checkDeclaredField(box, "count", Integer.class, false));
		assertTrue(introspector.checkDeclaredField(box, "count", Integer.class, true));
		assertFalse(introspector.checkDeclaredField(box, "count", long.class, true));
		
		// With a type variable, item of type T matches and count does not; with no type only the
		// name is checked.
		assertTrue(introspector.checkDeclaredField(box, "item", t));
		assertFalse(introspector.checkDeclaredField(box, "count", t));
		assertFalse(introspector.checkDeclaredField(box, "missing"));
	}
	
	@Test
	public void checksConstructorsAndMethodsWithAndWithoutWrappers()
	{
		Class<?>[] integer = new Class<?>[]{Integer.class};
		assertFalse(introspector.checkDeclaredConstructor(box, integer, false));
		assertTrue(introspector.checkDeclaredConstructor(box, integer, true));
		
		// add erases to (int, Object), so the Integer form is found only with wrappers allowed.
		Class<?>[] add = new Class<?>[]{Integer.class, Object.class};
		assertNull(introspector.getDeclaredMethod(box, "add", add, false));
		assertTrue(introspector.checkDeclaredMethod(box, "add", add, true));
		// The int return type is also matched by Integer only under the wrapper flag.
		assertTrue(introspector.checkDeclaredMethod(box, "add", add, Integer.class, true));
		assertFalse(introspector.checkDeclaredMethod(box, "add", add, Integer.class, false));
		// The parameter count must match, so a single Integer does not find add.
		assertFalse(introspector.checkDeclaredMethod(box, "add", new Class<?>[]{Integer.class}, true));
		
		TypeVariable<?> t = introspector.getGenericTypeParameters(box)[0];
		// get's return type is T; add returns int, so matching it against T fails even with
		// wrappers.
		assertTrue(introspector.checkDeclaredMethod(box, "get", new Class<?>[]{}, t, false));
		assertFalse(introspector.checkDeclaredMethod(box, "add", add, t, true));
		// add has no access modifier, so it is package-private.
		assertTrue(introspector.isPackaged(introspector.getDeclaredMethod(box, "add", add, true)));
	}
	
	@Test
	public void checksParametersByNameAndType()
	{
		// The varargs lookup takes the exact erased types, so int and Object find add.
		Method add = introspector.getDeclaredMethod(box, "add", int.class, Object.class);
		TypeVariable<?> t = introspector.getGenericTypeParameters(box)[0];
		
		// amount is int, matching Integer only with wrappers; extra is declared as T.
		assertTrue(introspector.checkParameter(add, "amount", Integer.class, true));
		assertFalse(introspector.checkParameter(add, "amount", Integer.class, false));
		assertTrue(introspector.checkParameter(add, "extra", t));
		assertFalse(introspector.checkParameter(add, "amount", t));
		// Compiling with "-parameters" keeps the real names amount and extra, so the reflective
		// default arg0 matches nothing.
		assertFalse(introspector.checkParameter(add, "arg0"));
	}
}
