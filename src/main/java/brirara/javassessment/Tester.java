package brirara.javassessment;

import brirara.javassessment.misc.JavaCompiler;
import brirara.misc.Misc;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;

public class Tester
{
	private final Introspector introspector;
	private final String[] projectPaths;
	private final String[] testCasesPaths;
	
	public Tester(String[] projectPaths, String[] testCasesPaths)
	{
		this.projectPaths = projectPaths;
		this.testCasesPaths = testCasesPaths;
		// This introspector sees project and test-case paths together, so test classes can resolve
		// project classes.
		this.introspector = new Introspector(getPaths(projectPaths, testCasesPaths));
		
		refresh();
	}
	
	/**
	 * Recoge las rutas desde {@link firstPaths} y {@link secondPaths}.
	 * @param firstPaths Primeras rutas.
	 * @param secondPaths Siguientes rutas.
	 * @return Todas las rutas.
	 */
	private String[] getPaths(String[] firstPaths, String[] secondPaths)
	{
		// Project paths come first. For example, {"p"} and {"t1", "t2"} give {"p", "t1", "t2"}.
		String[] paths = new String[firstPaths.length + secondPaths.length];
		int currentIndex = 0;
		
		for (int pathIndex = 0; pathIndex < firstPaths.length; pathIndex++)
		{
			paths[currentIndex++] = firstPaths[pathIndex];
		}
		
		for (int pathIndex = 0; pathIndex < secondPaths.length; pathIndex++)
		{
			paths[currentIndex++] = secondPaths[pathIndex];
		}
		
		return paths;
	}
	
	/**
	 * Actualiza los componentes de la implementación del calificador.
	 */
	public void refresh()
	{
		introspector.refresh();
	}
	
	/**
	 * Recoge la clase de prueba desde el respectivo caso de prueba.
	 * @param className Nombre de la clase que se va a probar.
	 * @return La clase de prueba.
	 */
	private Class<?> getTestCase(String className)
	{
		// Obtener la información de los paths.
		String projectClasspath = getClasspath(projectPaths);
		String testCasesClasspath = getClasspath(testCasesPaths);
		String classpath = projectClasspath + File.pathSeparator + testCasesClasspath;
		
		String testCasesPath = getTestCasesPath(className);
		// The class name is joined directly to the directory, so each test-case path must end with
		// a file separator.
		String javaPath = testCasesPath + className + ".java";
		String classPath = testCasesPath + className + ".class";
		File javaFile = new File(javaPath);
		File classFile = new File(classPath);
		// The old class file is deleted first, so a failed compile cannot leave a stale class to
		// be loaded. Compiler errors only go to this writer.
		Writer errorsWriter = new StringWriter();
		
		// Eliminar el archivo de clase, si existe.
		Misc.delete(classFile);
		
		// Compilar la clase de prueba.
		JavaCompiler.compileFile(classpath, javaFile, errorsWriter);
		
		// Recoger la clase generada.
		return introspector.getClass(className);
	}
	
	/**
	 * Recoge la información del classpath desde las rutas del proyecto.
	 * @param paths Las rutas.
	 * @return La información del classpath.
	 */
	private String getClasspath(String[] paths)
	{
		// Concatenar las rutas con un separador "File.pathSeparator".
		String classpath = "";
		
		for (int pathIndex = 0; pathIndex < paths.length; pathIndex++)
		{
			classpath += paths[pathIndex] + File.pathSeparator;
		}
		
		// Quitar el último separador "File.pathSeparator".
		if (paths.length > 0)
		{
			// Drops the trailing separator. For example, {"a", "b"} gives "a:b" on Unix. An empty
			// array gives "".
			classpath = classpath.substring(0, classpath.length() - File.pathSeparator.length());
		}
		
		return classpath;
	}
	
	/**
	 * Obtiene el path dónde se ubica el caso de prueba de {@link className}.
	 * @param className Nombre de la clase de prueba.
	 * @return Path dónde se ubica el caso de prueba.
	 */
	private String getTestCasesPath(String className)
	{
		for (String testCasesPath : testCasesPaths)
		{
			String testCasePath = testCasesPath + className + ".java";
			File testCaseFile = new File(testCasePath);
			
			if (testCaseFile.exists())
			{
				return testCasesPath;
			}
		}
		
		// Paths are searched in order and the first one holding the source wins. If none holds it,
		// this throws.
		throw new RuntimeException("The " + className + " test case file cannot be found");
	}
	
	/**
	 * Recoge los métodos de pruebas de {@link className}.
	 * @param className Nombre de la clase de prueba.
	 * @return Los métodos de prueba.
	 */
	public Method[] getTestCases(String className)
	{
		Misc.checkNotNull(className);
		Class<?> clazz = getTestCase(className);
		
		if (clazz == null)
		{
			return null;
		}
		
		return introspector.getDeclaredMethods(clazz);
	}
	
	/**
	 * Obtiene el método de {@link className} con nombre {@link methodName} y tipo de parametros {@link paramClasses}.
	 * @param className Nombre de la clase.
	 * @param methodName Nombre del método.
	 * @param paramClasses Tipos de los parametros del método.
	 * @return El método.
	 */
	public Method getTestCase(String className, String methodName, Class<?>... paramClasses)
	{
		Misc.checkNotNull(className);
		Misc.checkNotNull(methodName);
		Class<?> clazz = getTestCase(className);
		
		if (clazz == null)
		{
			return null;
		}
		
		return introspector.getDeclaredMethod(clazz, methodName, paramClasses, true);
	}
	
	/**
	 * Ejecuta los casos de pruebas de la {@link className}.
	 * @param className Nombre de la clase de prueba.
	 * @return Porcentaje de efectividad.
	 */
	public double executeTestCases(String className)
	{
		Class<?> clazz = getTestCase(className);
		
		if (clazz == null)
		{
			return 0;
		}
		
		// A boxed true lets equals take a null result from a failed test and count it as not
		// passed.
		Object expectedResult = true;
		Method[] methods = introspector.getDeclaredMethods(clazz);
		Object[] args = new Object[]{};
		int processed = 0;
		int passed = 0;
		
		for (Method method : methods)
		{
			Class<?> returnType = method.getReturnType();
			Class<?>[] parameterTypes = method.getParameterTypes();
			String methodName = method.getName();
			
			// A test case returns boolean, takes no parameters and has a name starting with
			// "test".
			if (returnType.equals(boolean.class) && parameterTypes.length == 0 && methodName.startsWith("test"))
			{
				// Es un caso de prueba.
				Object testCaseResult = executeTestCase(method, args);
				processed++;
				
				if (expectedResult.equals(testCaseResult))
				{
					// Pasó el caso de prueba.
					passed++;
				}
			}
		}
		
		// Sin casos de prueba no hay porcentaje que calcular.
		if (processed == 0)
		{
			// The result is a percentage from 0 to 100. For example, 3 passed out of 4 gives 75.0.
			return 0;
		}
		
		// Recoger el porcentaje de efectividad.
		return 100.0 * passed / processed;
	}
	
	/**
	 * Ejecuta el método de {@link className} con nombre {@link methodName} y sin parametros.
	 * @param className Nombre de la clase.
	 * @param methodName Nombre del método.
	 * @return El resultado del método.
	 */
	public Object executeTestCase(String className, String methodName)
	{
		return executeTestCase(className, methodName, new Object[]{});
	}
	
	/**
	 * Ejecuta el método de {@link className} con nombre {@link methodName} y con parametros {@link args}.
	 * @param className Nombre de la clase.
	 * @param methodName Nombre del método.
	 * @param args Parametros del método.
	 * @return El resultado del método.
	 */
	public Object executeTestCase(String className, String methodName, Object... args)
	{
		Misc.checkNotNull(className);
		Misc.checkNotNull(methodName);
		
		// Generar la información de los argumentos.
		Class<?>[] paramsTypes = new Class<?>[args.length];
		
		for (int argIndex = 0; argIndex < args.length; argIndex++)
		{
			// getClass requires every argument to be non-null. The exact runtime classes are used
			// for the lookup.
			paramsTypes[argIndex] = args[argIndex].getClass();
		}
		
		Method method = getTestCase(className, methodName, paramsTypes);
		return executeTestCase(method, args);
	}
	
	/**
	 * Ejecuta el método {@link method} con parametros {@link args}.
	 * @param method Método a ejecutar.
	 * @param args Parametros del método.
	 * @return El resultado del método.
	 */
	public Object executeTestCase(Method method, Object... args)
	{
		Misc.checkNotNull(method);
		
		try
		{
			// Instanciar la clase del caso de prueba y ejecutar el método.
			Class<?> clazz = method.getDeclaringClass();
			// The test class needs an accessible no-argument constructor. Any Throwable, including
			// one thrown by the test, yields null.
			Object instance = clazz.newInstance();
			
			return method.invoke(instance, args);
		}
		catch (Throwable e)
		{
			return null;
		}
	}
}
