import brirara.BriraRa;
import brirara.javassessment.misc.JavaCompiler;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Ejemplo de una aplicación que califica el proyecto de un alumno con BriraRa.
 * El proyecto y los casos de prueba se copian a una carpeta temporal, porque 
 * el intercesor reescribe el código fuente del proyecto.
 */
public class Example
{
	public static void main(String[] args) throws IOException
	{
		Path example = Paths.get("example").toAbsolutePath();
		Path work = Files.createTempDirectory("brirara");
		
		String projectPath = copy(example.resolve("project"), work.resolve("project"));
		String testCasesPath = copy(example.resolve("testcases"), work.resolve("testcases"));
		String assessorPath = copy(example.resolve("assessor"), work.resolve("assessor"));
		String solutionPath = example.resolve("solution") + File.separator;
		
		// Compilar la clase del alumno y, en su propia carpeta, el calificador.
		JavaCompiler.compileFile(projectPath, new File(projectPath + "Counter.java"));
		JavaCompiler.compileFile(System.getProperty("java.class.path"), new File(assessorPath + "CounterAssessor.java"));
		
		BriraRa briraRa = new BriraRa(assessorPath, "CounterAssessor", new String[]{}, 
			new String[]{projectPath}, new String[]{testCasesPath}, new String[]{solutionPath});
		
		System.out.println("Methods: " + briraRa.getMethods());
		System.out.println("Has add: " + briraRa.execute("hasAdd"));
		System.out.println("Grade: " + briraRa.execute("grade"));
		
		briraRa.execute("copyAdd");
		briraRa.refresh();
		System.out.println("Copied add from the solution");
		
		System.out.println("Has add: " + briraRa.execute("hasAdd"));
		System.out.println("Grade: " + briraRa.execute("grade"));
	}
	
	/**
	 * Copia los ficheros de {@link from} a la carpeta nueva {@link to}.
	 * @return La ruta de {@link to}, terminada en separador.
	 */
	private static String copy(Path from, Path to) throws IOException
	{
		Files.createDirectories(to);
		
		try (DirectoryStream<Path> files = Files.newDirectoryStream(from))
		{
			for (Path file : files)
			{
				Files.copy(file, to.resolve(file.getFileName()));
			}
		}
		
		return to + File.separator;
	}
}
