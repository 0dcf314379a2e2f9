package brirara;

import brirara.javassessment.misc.JavaCompiler;
import brirara.misc.Misc;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base de las pruebas: escribe proyectos, soluciones y casos de prueba en una carpeta temporal.
 */
public abstract class Workspace
{
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();
	
	/**
	 * Escribe los ficheros en la carpeta {@link name}.
	 * @param name Nombre de la carpeta.
	 * @param files Pares de ruta relativa y contenido.
	 * @return La ruta absoluta de la carpeta, terminada en separador.
	 */
	protected String write(String name, String... files) throws IOException
	{
		// With no files, the folder is never created, but its path is still returned.
		File folder = new File(temporaryFolder.getRoot(), name);
		
		// Files come in pairs of path and content; an odd count throws on files[fileIndex + 1].
		for (int fileIndex = 0; fileIndex < files.length; fileIndex += 2)
		{
			File file = new File(folder, files[fileIndex]);
			// Creates subfolders such as shop/ for packaged sources.
			file.getParentFile().mkdirs();
			Misc.write(file, files[fileIndex + 1], false);
		}
		
		// The trailing separator lets callers append a file name directly, as in path + javaFile.
		return folder.getPath() + File.separator;
	}
	
	/**
	 * Compila los ficheros de la carpeta {@link path}, con esa carpeta como classpath.
	 * @param path Ruta de la carpeta.
	 * @param javaFiles Rutas relativas de los ficheros.
	 * @return La ruta de la carpeta.
	 */
	protected String compile(String path, String... javaFiles)
	{
		for (String javaFile : javaFiles)
		{
			// Each file is compiled on its own, with the folder as its classpath.
			JavaCompiler.compileFile(path, new File(path + javaFile));
		}
		
		return path;
	}
}
