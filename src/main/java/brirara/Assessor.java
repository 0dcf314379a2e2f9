package brirara;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of every assessor. BriraRa calls loadPaths, refresh and getMethods by reflection, so these
 * three are left out of the list of callable methods.
 */
public abstract class Assessor
{
	/**
	 * Carga las rutas de clases.
	 * @param projectPaths Ruta del directorio o directorios de clases del proyecto.
	 * @param testCasesPaths Ruta del directorio de casos de prueba.
	 * @param solutionPaths Ruta del directorio que contiene las clases solución.
	 */
	protected abstract void loadPaths(String[] projectPaths, String[] testCasesPaths, String[] solutionPaths);
	
	/**
	 * Recarga los componentes de la evaluación.
	 */
	protected abstract void refresh();
	
	/**
	 * Recoge los nombres de los métodos que se pueden utilizar
	 * sobre el evaluador.
	 * @return La lista con los nombres de los métodos.
	 */
	private List<String> getMethods()
	{
		// This list is returned even when reflection fails, so callers get an empty list and never
		// null.
		List<String> methodNames = new LinkedList<String>();
		
		try
		{
			// Obtiene los métodos "loadPaths", "refresh" y "getMethods", que no deben incluirse en la lista.
			Class<?> assessorClass = Assessor.class;
			Method loadPathsMethod = assessorClass.
				getDeclaredMethod("loadPaths", String[].class, String[].class, String[].class);
			Method refreshMethod = assessorClass.getDeclaredMethod("refresh");
			Method getMethodMethod = assessorClass.getDeclaredMethod("getMethods");
			
			// Obtiene los métodos de la implementación del evaluador.
			Class<?> clazz = getClass();
			// Class.getMethods returns only public methods, inherited ones included. A protected
			// method shows up here only if a subclass overrides it as public, which the filter
			// below removes.
			Method[] methods = clazz.getMethods();
			
			// Añade a la lista todos los métodos menos "loadPaths", "refresh", "getMethods" y los de Object.
			for (Method method : methods)
			{
				// Methods are matched by name and parameter types rather than by equality, because
				// an override is a different Method object with another declaring class.
				if (method.getDeclaringClass() != Object.class && !checkSameMethods(method, loadPathsMethod)
					&& !checkSameMethods(method, refreshMethod) && !checkSameMethods(method, getMethodMethod))
				{
					String name = method.getName();
					methodNames.add(name);
				}
			}
			
			return methodNames;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// No se pudo recoger los nombres de los métodos.
		return methodNames;
	}
	
	/**
	 * Comprueba si los métodos tienen el mismo nombre y los mismos tipos de parámetros,
	 * aunque los declaren clases distintas.
	 * @param method1 Primer método.
	 * @param method2 Segundo método.
	 * @return true si coinciden.
	 */
	private boolean checkSameMethods(Method method1, Method method2)
	{
		return method1.getName().equals(method2.getName())
			&& Arrays.equals(method1.getParameterTypes(), method2.getParameterTypes());
	}
}
