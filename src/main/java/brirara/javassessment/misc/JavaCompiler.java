package brirara.javassessment.misc;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compila ficheros de código fuente con el compilador del JDK.
 */
public class JavaCompiler
{
	/**
	 * Compila {@link javaFile} y deja el fichero de clase a su lado.
	 * Los mensajes del compilador se escriben en la salida de errores.
	 * @param classpath Rutas de las clases, separadas por "File.pathSeparator".
	 * @param javaFile Fichero de código fuente.
	 */
	public static void compileFile(String classpath, File javaFile)
	{
		compileFile(classpath, javaFile, null);
	}
	
	/**
	 * Compila {@link javaFile} y deja el fichero de clase a su lado.
	 * Se conservan los nombres de los parámetros ("-parameters"), que usan el introspector y el intercesor.
	 * @param classpath Rutas de las clases, separadas por "File.pathSeparator".
	 * @param javaFile Fichero de código fuente.
	 * @param errors Donde se escriben los mensajes del compilador; si es nulo, en la salida de errores.
	 */
	public static void compileFile(String classpath, File javaFile, Writer errors)
	{
		javax.tools.JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		
		try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null))
		{
			// Sin "-d", el compilador deja cada fichero de clase junto a su código fuente.
			List<String> options = Arrays.asList("-classpath", classpath, "-parameters");
			Iterable<? extends JavaFileObject> units = fileManager.getJavaFileObjects(javaFile);
			
			compiler.getTask(errors, fileManager, null, options, null, units).call();
		}
		catch (IOException e)
		{
			// No se pudo cerrar el gestor de ficheros.
			throw new UncheckedIOException(e);
		}
	}
}
