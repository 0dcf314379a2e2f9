package brirara.misc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

/**
 * Utilidades generales de BriraRa.
 */
public class Misc
{
	/**
	 * Recoge el protocolo de las URL de ficheros locales.
	 * @return El protocolo, que se antepone a la ruta absoluta del fichero.
	 */
	public static String getURLFileProtocol()
	{
		return "file:";
	}
	
	/**
	 * Convierte el nombre de un arreglo, como "int[]" o "pkg.Clase[][]", 
	 * en su nombre binario, como "[I" o "[[Lpkg.Clase;".
	 * @param name Nombre del arreglo.
	 * @return El nombre binario del arreglo.
	 */
	public static String getTypeName(String name)
	{
		String dimensions = "";
		
		// Quitar los corchetes, uno por dimensión.
		while (name.endsWith("[]"))
		{
			dimensions += "[";
			name = name.substring(0, name.length() - "[]".length());
		}
		
		String[] primitives = new String[]{"byte", "short", "int", "long", "float", "double", "char", "boolean"};
		String[] codes = new String[]{"B", "S", "I", "J", "F", "D", "C", "Z"};
		
		for (int primitiveIndex = 0; primitiveIndex < primitives.length; primitiveIndex++)
		{
			if (name.equals(primitives[primitiveIndex]))
			{
				// Es un arreglo de tipo primitivo.
				return dimensions + codes[primitiveIndex];
			}
		}
		
		// Es un arreglo de clases.
		return dimensions + "L" + name + ";";
	}
	
	/**
	 * Comprueba que el objeto no sea nulo.
	 * @param object El objeto.
	 */
	public static void checkNotNull(Object object)
	{
		if (object == null)
		{
			throw new NullPointerException("The argument cannot be null");
		}
	}
	
	/**
	 * Recoge los ficheros de {@link root} cuyo nombre termina con alguna de las {@link endings}.
	 * @param root Directorio en el que se buscan los ficheros.
	 * @param endings Terminaciones de los nombres de los ficheros.
	 * @param recursive Si se buscan también en los subdirectorios.
	 * @return Los ficheros, con rutas que empiezan con la de {@link root}.
	 */
	public static List<File> getFiles(File root, String[] endings, boolean recursive)
	{
		List<File> files = new LinkedList<File>();
		File[] children = root.listFiles();
		
		if (children == null)
		{
			// No es un directorio o no se puede leer.
			return files;
		}
		
		for (File child : children)
		{
			if (child.isDirectory())
			{
				if (recursive)
				{
					files.addAll(getFiles(child, endings, recursive));
				}
				
				continue;
			}
			
			for (String ending : endings)
			{
				if (child.getName().endsWith(ending))
				{
					files.add(child);
					break;
				}
			}
		}
		
		return files;
	}
	
	/**
	 * Elimina el fichero, si existe.
	 * @param file El fichero.
	 */
	public static void delete(File file)
	{
		file.delete();
	}
	
	/**
	 * Escribe el texto en el fichero.
	 * @param file El fichero.
	 * @param text El texto.
	 * @param append Si se añade al final del fichero en lugar de reemplazar su contenido.
	 */
	public static void write(File file, String text, boolean append)
	{
		try (Writer writer = new FileWriter(file, append))
		{
			writer.write(text);
		}
		catch (IOException e)
		{
			// No se pudo escribir el fichero.
			throw new UncheckedIOException(e);
		}
	}
}
