package brirara;

import brirara.misc.Misc;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedList;
import java.util.List;

/**
 * Picks, for each class, between its own paths, the parent's paths and the system loader. The
 * exclude and include lists can change that choice.
 */
public class AssessorClassLoader extends URLClassLoader
{
	private final ClassLoader parent;
	private final String[] localClasspath;
	private final String[] parentClasspath;

	protected final List<String> excludedPaths = new LinkedList<String>();
	protected final List<String> excludedClasses = new LinkedList<String>();
	protected final List<String> includedPaths = new LinkedList<String>();
	protected final List<String> includedClasses = new LinkedList<String>();
	
	/**
	 * Cargador de clases del calificador.
	 */
	public AssessorClassLoader(String... localClasspath) throws MalformedURLException
	{
		// With no parent, every class that is not local is taken from the system class loader.
		this(null, localClasspath, new String[]{});
	}
	
	/**
	 * Cargador de clases del calificador.
	 */
	public AssessorClassLoader(ClassLoader parent, String[] localClasspath, String[] parentClasspath) throws MalformedURLException
	{
		// Starts with no URLs. Each local path is added below with the file protocol prefixed.
		super(new URL[]{}, parent);
		
		this.parent = parent;
		this.localClasspath = localClasspath;		
		this.parentClasspath = parentClasspath;
		
		// Agregar las rutas para cargar las clases.
		for (String localPath : localClasspath)
		{
			addClasspath(localPath);
		}
	}
	
	/**
	 * Agregar las rutas para cargar las clases.
	 */
	private void addClasspath(String classpath) throws MalformedURLException
	{
		String fileProtocol = Misc.getURLFileProtocol();
		// The path is appended to the protocol text as it is, so it must already be valid as a URL
		// path. Otherwise construction fails with MalformedURLException.
		URL classpathURL = new URL(fileProtocol + classpath);
		addURL(classpathURL);
	}
	
	/**
	 * Excluir las clases y los paquetes de la ruta.
	 */
	public void excludePath(String path)
	{
		excludedPaths.add(path);
	}
	
	/**
	 * Excluir la clase.
	 */
	public void excludeClass(String className)
	{
		excludedClasses.add(className);
	}
	
	/**
	 * Incluir las clases y los paquetes de la ruta.
	 */
	public void includePath(String path)
	{
		includedPaths.add(path);
	}
	
	/**
	 * Incluir la clase.
	 */
	public void includeClass(String className)
	{
		includedClasses.add(className);
	}
	
	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException
	{
		// Primero, verificar si la clase ya ha sido cargada.
		Class<?> clazz = findLoadedClass(name);
		
		if (clazz != null)
		{
			return clazz;
		}
		
		try
		{
			// A name such as "x[]" has no class file. The element type is resolved through this
			// loader, and static initializers are not run.
			if (name.endsWith("[]"))
			{
				// Es un arreglo.  Las clases no deben ser inicializadas.
				return Class.forName(Misc.getTypeName(name), false, this);
			}
			
			// Inclusion wins over exclusion. A class matched by both lists is still looked up
			// locally and in the parent.
			if (!isExcluded(name) || isIncluded(name))
			{
				// Si no esta excluida, verificar las rutas locales.
				if (isLocalpath(name))
				{
					// Es una clase de las rutas locales.
					return super.loadClass(name);
				}
				
				// Si no es una clase local, verificar las clases de las rutas del ClassLoader anterior.
				if (parent != null && isParentPath(name))
				{
					// Es una clase del ClassLoader anterior.
					return parent.loadClass(name);
				}				
			}
			
			// Es una clase del sistema.
			return findSystemClass(name);
		}
		catch (ClassNotFoundException e)
		{
			// Buscar la clase.
			return findClass(name);
		}		
	}
	
	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		return super.findClass(name);
	}
	
	/**
	 * Verificar si es una clase excluida.
	 */
	protected boolean isExcluded(String className)
	{
		for (String excludedPath : excludedPaths)
		{
			// This is a prefix match on the full name, so "a.b" also excludes "a.bc.X", not only
			// the package a.b.
			if (className.startsWith(excludedPath))
			{
				// Está excluido por el path.
				return true;
			}
		}
		
		for (String excludedClass : excludedClasses)
		{
			if (className.equals(excludedClass))
			{
				// Está excluido por su nombre.
				return true;
			}
		}
		
		// No está excluida.
		return false;
	}
	
	/**
	 * Verificar si es una clase incluida.
	 */
	protected boolean isIncluded(String className)
	{
		for (String includedPath : includedPaths)
		{
			if (className.startsWith(includedPath))
			{
				// Está incluido por el path.
				return true;
			}
		}
		
		for (String includedClass : includedClasses)
		{
			if (className.equals(includedClass))
			{
				// Está incluido por su nombre.
				return true;
			}
		}
		
		// No está incluida.
		return false;
	}
	
	/**
	 * Comprobar si esta en la ruta local.
	 */
	protected boolean isLocalpath(String className)
	{
		// Buscar el recurso del fichero del clase.
		URL resource = getResource(className.replace('.', '/') + ".class");
		
		// getResource asks the parent first. A class the parent can see yields the parent's file
		// and may not count as local.
		if (resource == null)
		{
			// No se encontró el recurso, por lo que no puede estar en la ruta local.
			return false;
		}
		
		// Recorrer las rutas locales y verificar si el archivo está en alguna de las rutas.
		String fileName = resource.getFile();
		
		for (String localPath : localClasspath)
		{
			// The URL path of the resource is compared as text, so local paths must be spelled as
			// they appear in the URL.
			if (fileName.startsWith(localPath))
			{
				return true;
			}
		}
		
		// No está en la ruta local.
		return false;
	}
	
	/**
	 * Comprobar si esta en la ruta anterior.
	 */
	protected boolean isParentPath(String className)
	{
		// Buscar el recurso del fichero del clase.
		URL resource = getResource(className.replace('.', '/') + ".class");
		
		if (resource == null)
		{
			// No se encontró el recurso, por lo que no puede estar en la ruta anterior.
			return false;
		}
		
		// Recorrer las rutas anteriores y verificar si el archivo está en alguna de las rutas.
		String fileName = resource.getFile();
		
		// Same lookup as isLocalpath, but matched against the parent's paths.
		for (String parentPath : parentClasspath)
		{
			if (fileName.startsWith(parentPath))
			{
				return true;
			}
		}
		
		// No está en la ruta anterior.
		return false;
	}
}
