package brirara;

import brirara.misc.Misc;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Esta clase actúa como una fachada entre la implementación del 
 * calificador y la aplicación y concentra el acceso de una forma 
 * más sencilla para exportar la funcionalidad de la implementación 
 * del calificador.
 */
public class BriraRa
{
	private final Assessor assessor;

	/**
	 * Crea una fachada para la implementación del calificador.
	 * @param assessor La implementación del calificador.
	 * @param projectPaths Ruta del directorio o directorios de clases del proyecto.
	 * @param testCasesPaths Ruta del directorio de casos de prueba.
	 * @param solutionPaths Ruta del directorio que contiene las clases solución.
	 */
	public BriraRa(Assessor assessor, String[] projectPaths, String[] testCasesPaths, String[] solutionPaths)
	{
		this.assessor = assessor;
		loadPaths(projectPaths, testCasesPaths, solutionPaths);
	}
	
	/**
	 * Crea una fachada para la implementación del calificador.
	 * @param assessorPath Ruta de la implementación del calificador.
	 * @param assessorName Nombre de la clase del evaluador.
	 * @param libraries Ruta de las librerías para el mecanismo de calificación.
	 * @param projectPaths Ruta del directorio o directorios de clases del proyecto.
	 * @param testCasesPaths Ruta del directorio de casos de prueba.
	 * @param solutionPaths Ruta del directorio que contiene las clases solución.
	 */
	public BriraRa(String assessorPath, String assessorName, String[] libraries, String[] projectPaths, String[] testCasesPaths, String[] solutionPaths)
	{
		this.assessor = instanceAssessor(assessorPath, assessorName, libraries);
		loadPaths(projectPaths, testCasesPaths, solutionPaths);
	}
	
	/**
	 * Instancia la implementación del calificador.
	 * @param assessorPath Ruta de la implementación del calificador.
	 * @param assessorName Nombre de la clase del evaluador.
	 * @param libraries Ruta de las librerías para el mecanismo de calificación.
	 * @return La instancia del calificador.
	 */
	@SuppressWarnings("deprecation")
	private Assessor instanceAssessor(String assessorPath, String assessorName, String[] libraries)
	{
		// Any failure loading or building the assessor, including a missing no-argument
		// constructor, is rethrown as a RuntimeException without its cause.
		try
		{
			// Instanciar el ClassLoader.
			ClassLoader classLoader = getClassLoader(assessorPath, libraries);
			
			// Cargar la clase del evaluador.
			Class<?> assessorImplClass = classLoader.loadClass(assessorName);
			
			// Obtener el constructor.
			Constructor<?> assessorConstructor = getDeclaredConstructor(assessorImplClass);
			
			// Instanciar el evaluador.
			return (Assessor) assessorConstructor.newInstance();
		}
		catch (Exception e)
		{
			// No se pudo instanciar el evaluador.
			throw new RuntimeException("The assessor cannot be loaded");
		}
	}
	
	/**
	 * Obtiene el {@link ClassLoader}.
	 * @param assessorPath Ruta de la implementación del calificador.
	 * @param libraries Ruta de las librerías para el mecanismo de calificación.
	 * @return El ClassLoader.
	 * @throws Exception Si sucede algún error.
	 */
	private ClassLoader getClassLoader(String assessorPath, String[] libraries) throws Exception
	{
		// Obtener el constructor de AssessorClassLoader.
		Class<?>[] paramsTypes = new Class<?>[]{String[].class};
		// The varargs constructor is found as String[]. The array is later wrapped in Object[] so
		// newInstance passes it as one argument instead of spreading it.
		Constructor<?> constructor = getDeclaredConstructor(AssessorClassLoader.class, paramsTypes);
		
		// Crear los parámetros con las locaciones.
		String[] localPath = new String[libraries.length + 1];
		int localPathIndex = 0;
		
		// The assessor path comes first, then the libraries. For example, libraries {"a", "b"}
		// give {assessorPath, "a", "b"}.
		localPath[0] = assessorPath;
		
		for (String library : libraries)
		{
			// Pre-increment fills slots 1 to n, so slot 0 stays with the assessor path.
			localPath[++localPathIndex] = library;
		}
		
		// Instanciar el ClassLoader.
		return (ClassLoader) constructor.newInstance(new Object[]{localPath});
	}
	
	/**
	 * Carga las rutas de clases.
	 * @param projectPaths Ruta del directorio o directorios de clases del proyecto.
	 * @param testCasesPaths Ruta del directorio de casos de prueba.
	 * @param solutionPaths Ruta del directorio que contiene las clases solución.
	 */
	private void loadPaths(String[] projectPaths, String[] testCasesPaths, String[] solutionPaths)
	{
		try
		{
			// Obtener el método loadPaths, declarado en Assessor.
			Class<?> assessorClass = Assessor.class;
			// loadPaths is protected, so it is taken from Assessor and made accessible. invoke
			// still dispatches to the implementation's override.
			Method loadPathsMethod = getDeclaredMethod(assessorClass, "loadPaths", String[].class, String[].class, String[].class);
			
			// Ejecutar el método loadPaths.
			loadPathsMethod.invoke(assessor, projectPaths, testCasesPaths, solutionPaths);
		}
		catch (Exception e)
		{
			// No se pudo cargar las rutas de clases.
			throw new RuntimeException("The paths cannot be loaded", e);
		}
	}

	/**
	 * Recoge el nombre de los métodos que se pueden ejecutar.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getMethods()
	{
		// "getMethods" está declarado en Assessor, no en la implementación del calificador.
		return (List<String>) execute(getDeclaredMethod(Assessor.class, "getMethods"));
	}
	
	/**
	 * Ejecuta un método del evaluador.
	 * @param methodName Nombre del método.
	 * @param args Parámetros.
	 * @return El resultado del método.
	 */
	public Object execute(String methodName, Object... args)
	{
		try
		{
			// Crear los tipos de los parámetros.
			int paramIndex = 0;
			// A null argument gives a null type, which getMethod accepts for any non-primitive
			// parameter.
			Class<?>[] paramsTypes = new Class<?>[args.length];
			
			for (Object arg : args)
			{
				paramsTypes[paramIndex++] = (arg != null) ? arg.getClass() : null;
			}
			
			// Obtener el método cuyos parámetros admiten los argumentos.
			Method method = getMethod(methodName, paramsTypes);
			// Any failure to find or run the method returns null, the same as a method that
			// returns null.
			return execute(method, args);
		}
		catch (Exception e)
		{
			// No se pudo ejecutar el método.
			return null;
		}
	}
	
	/**
	 * Recoge el método del evaluador.
	 * @param methodName Nombre del método.
	 * @param paramClasses Parámetros.
	 * @return El método.
	 */
	public Method getDeclaredMethod(String methodName, Class<?>... paramClasses)
	{
		try
		{
			// Obtener el método.
			Class<?> assessorImplClass = assessor.getClass();
			return getDeclaredMethod(assessorImplClass, methodName, paramClasses);
		}
		catch (Exception e)
		{
			// No se pudo obtener el método.
			return null;
		}
	}
	
	/**
	 * Recoge el método del evaluador cuyos parámetros admiten argumentos de los tipos {@link argsTypes}.
	 * @param methodName Nombre del método.
	 * @param argsTypes Tipos de los argumentos, null si el argumento es null.
	 * @return El método, o null si no hay ninguno.
	 */
	private Method getMethod(String methodName, Class<?>[] argsTypes)
	{
		// Only methods declared directly by the implementation class are searched. When several
		// overloads fit, the first in reflection order wins.
		for (Method method : assessor.getClass().getDeclaredMethods())
		{
			Class<?>[] paramsTypes = method.getParameterTypes();
			boolean sameParams = method.getName().equals(methodName) && paramsTypes.length == argsTypes.length;
			
			for (int paramIndex = 0; sameParams && paramIndex < paramsTypes.length; paramIndex++)
			{
				// Un parámetro primitivo admite su clase envoltorio, pero no null.
				Class<?> paramType = MethodType.methodType(paramsTypes[paramIndex]).wrap().returnType();
				// Primitive parameters are compared as their wrapper types, so an Integer argument
				// matches an int parameter.
				Class<?> argType = argsTypes[paramIndex];
				sameParams = (argType != null) ? paramType.isAssignableFrom(argType) : !paramsTypes[paramIndex].isPrimitive();
			}
			
			if (sameParams)
			{
				// Made accessible so that private methods of the implementation can also be run.
				method.setAccessible(true);
				return method;
			}
		}
		return null;
	}
	
	/**
	 * Ejecuta un método del evaluador.
	 * @param method Método.
	 * @param args Parámetros.
	 * @return EL resultado del método.
	 */
	public Object execute(Method method, Object... args)
	{
		Misc.checkNotNull(method);
		
		// Exceptions thrown by the invoked method itself also turn into null.
		try
		{
			// Ejecutar el método.
			return method.invoke(assessor, args);
		}
		catch (Exception e)
		{
			// No se pudo ejecutar el método.
			return null;
		}
	}
	
	/**
	 * Actualiza los componentes de la implementación del calificador.
	 */
	public void refresh()
	{
		changeClassLoader();
	}
	
	/**
	 * Recarga los componentes de la evaluación.
	 */
	private void changeClassLoader()
	{
		try
		{
			// Obtener el método refresh, declarado en Assessor.
			Class<?> assessorClass = Assessor.class;
			Method refreshMethod = getDeclaredMethod(assessorClass, "refresh");
			
			// Ejecutar el método refresh.
			refreshMethod.invoke(assessor);
		}
		catch (Exception e)
		{
			// No se pudo ejecutar el método.
			throw new RuntimeException("The assessor cannot be refreshed", e);
		}
	}
	
	/**
	 * Obtiene el constructor, incluso si es privado.
	 * @param clazz Clase.
	 * @param paramsTypes Tipos de parámetros del constructor.
	 * @return El constructor.
	 */
	@SuppressWarnings("deprecation")
	private Constructor<?> getDeclaredConstructor(Class<?> clazz, Class<?>... paramsTypes)
	{
		try
		{
			Constructor<?> constructor = clazz.getDeclaredConstructor(paramsTypes);
			// Lets private constructors be used. A failed lookup returns null instead of throwing.
			constructor.setAccessible(true);
			return constructor;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Obtiene un método de {@link clazz} con nombre {@link methodName} y tipo de parametros {@link paramsTypes}.
	 * @param clazz La clase.
	 * @param methodName Nombre del método.
	 * @param paramsTypes Tipo de los parametros del método.
	 * @return El método.
	 */
	@SuppressWarnings("deprecation")
	private Method getDeclaredMethod(Class<?> clazz, String methodName, Class<?>... paramsTypes)
	{
		try
		{
			Method method = clazz.getDeclaredMethod(methodName, paramsTypes);
			// Lets private and protected methods be invoked. A failed lookup returns null.
			method.setAccessible(true);
			return method;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
