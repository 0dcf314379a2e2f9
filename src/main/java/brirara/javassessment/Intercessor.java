/*
 * Edits the Java sources of a project through JavaParser syntax trees, and copies declarations
 * into them from a parallel set of solution sources. A project file is found by turning a class's
 * binary name into a relative .java path and trying each project root in turn. It is parsed into a
 * CompilationUnit and changed in memory, then printed back out through Misc.write and compiled
 * through JavaCompiler.compileFile with a classpath made of the project roots. Editing methods
 * reuse a unit already held in the cus map after openFile; otherwise they parse, edit, print and
 * compile in one call. A caller can therefore batch several edits to one file between openFile and
 * closeFile and pay for a single write and compile. Solution files are parsed afresh for each copy
 * and are only read.
 */
package brirara.javassessment;

import brirara.javassessment.misc.JavaCompiler;
import brirara.misc.Misc;

import japa.parser.JavaParser;
import japa.parser.ast.CompilationUnit;
import japa.parser.ast.TypeParameter;
import japa.parser.ast.body.BodyDeclaration;
import japa.parser.ast.body.ClassOrInterfaceDeclaration;
import japa.parser.ast.body.ConstructorDeclaration;
import japa.parser.ast.body.FieldDeclaration;
import japa.parser.ast.body.MethodDeclaration;
import japa.parser.ast.body.ModifierSet;
import japa.parser.ast.body.TypeDeclaration;
import japa.parser.ast.body.VariableDeclarator;
import japa.parser.ast.body.VariableDeclaratorId;
import japa.parser.ast.stmt.BlockStmt;
import japa.parser.ast.type.ClassOrInterfaceType;
import japa.parser.ast.type.PrimitiveType;
import japa.parser.ast.type.Type;
import japa.parser.ast.type.VoidType;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.TypeVariable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Instances are not tied to one file: the only state kept between calls is the map of open units,
 * so edits to different files can be interleaved.
 */
public class Intercessor {
	
	/**
	 * Roots of the project being edited. Each is joined to a relative file name by plain string
	 * concatenation, so it must end with a path separator. Their order decides which root wins
	 * when the same name exists under several of them.
	 */
	private final String[] projectPaths;
	/**
	 * Roots of the solution sources that the copy methods read from. They are searched the same
	 * way as the project roots, but the shown code only parses them.
	 */
	private final String[] solutionPaths;
	/**
	 * Project roots joined with File.pathSeparator, computed once in the constructor and handed to
	 * every compile.
	 */
	private final String classpath;
	
	/**
	 * Selects which list of roots getFile searches.
	 */
	private enum Source { Project, Solution }
	
	/**
	 * Open units keyed by File.getPath() of the project file, which is the root plus the relative
	 * name exactly as concatenated. An entry lives from openFile (or an internal create) until
	 * closeCompilationUnit removes it. While it exists, edits change that tree rather than the
	 * file on disk.
	 */
	private final Map<String, CompilationUnit> cus 
		= new Hashtable<String, CompilationUnit>();
	
	/**
	 * The arrays are stored as given, so later changes to their elements change file lookups,
	 * while classpath keeps the value computed here.
	 */
	public Intercessor(String[] projectPaths, String[] solutionPaths) {
		this.projectPaths = projectPaths;
		this.solutionPaths = solutionPaths;
		// Must come after projectPaths is assigned, since getClasspath reads it.
		this.classpath = getClasspath();
	}
	
	/**
	 * Joins the roots with the platform path separator. Example where the separator is ':' with
	 * roots "a/" and "b/": the loop builds "a/:b/:" and the trailing separator is cut, giving
	 * "a/:b/".
	 */
	private String getClasspath() {
		String classpath = "";
		
		for (String projectPath : projectPaths) {
			classpath += projectPath + File.pathSeparator;
		}
		
		// With no roots the string stays empty and the substring end would be negative, so the
		// trim is skipped and "" is returned.
		if (!classpath.isEmpty()) {
			classpath = classpath.substring(0, 
					classpath.length() - File.pathSeparator.length());
		}
		
		return classpath;
	}
	
	/**
	 * Accepts a root only if it equals one of projectPaths as a string. The same directory spelled
	 * differently is rejected with a RuntimeException.
	 */
	private void checkProjectPath(String projectPath) {
		for (String path : projectPaths) {
			if (path.equals(projectPath)) {
				return;
			}
		}
		throw new RuntimeException("The path you have specified is not one of the project");
	}
	
	/**
	 * Drops everything up to the last dot, so "p.q.A" gives "A". A name without a dot comes back
	 * whole, because lastIndexOf gives -1 and the substring starts at 0.
	 */
	private String getClassName(String className) {
		return className.substring(className.lastIndexOf(".") + 1);
	}
	
	/**
	 * Returns the first root under which root plus fileName exists, trying roots in array order,
	 * and throws when none holds it. Example: root "proj/src/" and "p/A.java" test
	 * "proj/src/p/A.java".
	 */
	private File getFile(String[] paths, String fileName) {
		for (String path : paths) {
			File classFile = new File(path + fileName);
			if (classFile.exists()) {
				return classFile;
			}
		}
		throw new RuntimeException("File not found: " + fileName);
	}
	
	private File getFile(Source source, String fileName) {
		if (source == Source.Project) {
			return getFile(projectPaths, fileName);
		} else {
			return getFile(solutionPaths, fileName);
		}
	}
	
	/**
	 * Maps a class to its source by binary name: "p.q.A" becomes "p/q/A.java" with the platform
	 * separator, and then the roots are searched.
	 */
	private File getFile(Source source, Class<?> clazz) {
		String className = clazz.getName();
		String qualifiedClassName = className.replace('.', File.separatorChar);
		
		String fileName = qualifiedClassName + ".java";
		return getFile(source, fileName);
	}
	
	/**
	 * Fields, constructors, methods and parameters all resolve to the source file of their
	 * declaring class.
	 */
	private File getFile(Source source, Field field) {
		Class<?> clazz = field.getDeclaringClass();
		return getFile(source, clazz);
	}
	
	private File getFile(Source source, Executable executable) {
		Class<?> clazz = executable.getDeclaringClass();
		return getFile(source, clazz);
	}
	
	/**
	 * The casts select the Executable overload. Without them, overload resolution would pick this
	 * same method again and it would call itself.
	 */
	private File getFile(Source source, Constructor<?> constructor) {
		return getFile(source, (Executable) constructor);
	}
	
	private File getFile(Source source, Method method) {
		return getFile(source, (Executable) method);
	}
	
	/**
	 * Goes from the parameter to its constructor or method, then to the declaring class's file.
	 */
	private File getFile(Source source, Parameter parameter) {
		Executable executable = parameter.getDeclaringExecutable();
		return getFile(source, executable);
	}
	
	/**
	 * Parses the project file and holds its tree in cus, so the edits that follow collect in
	 * memory. The name must take the form getFile(Source, Class) builds (package directories
	 * joined with File.separatorChar, plus .java); otherwise class-based edits compute a different
	 * key and will not see this unit. Opening a file that is already open parses it again and
	 * drops the edits made to the earlier tree.
	 */
	public void openFile(String fileName) {
		File file = getFile(Source.Project, fileName);
		createCompilationUnit(file);
	}
	
	/**
	 * The file must currently be open, because closeCompilationUnit prints the unit it removes
	 * from cus.
	 */
	public void closeFile(String fileName) {
		File file = getFile(Source.Project, fileName);
		closeCompilationUnit(file);
	}
	
	/**
	 * Returns the held unit for this file, or null when it is not open. That null is what tells
	 * each edit to print and compile on its own.
	 */
	private CompilationUnit getCompilationUnit(File file) {
		String filePath = file.getPath();
		return cus.get(filePath);
	}
	
	/**
	 * Parses the file without touching cus. Any exception from parsing or reading is rethrown as a
	 * RuntimeException naming the file.
	 */
	private CompilationUnit openCompilationUnit(File file) {
		try {
			return JavaParser.parse(file);
			
		} catch (Exception e) {
			throw new RuntimeException("The file " + file.getPath() + " cannot be parsed", e);
		}
	}
	
	/**
	 * Parses and registers the unit, replacing any earlier entry for the same path.
	 */
	private CompilationUnit createCompilationUnit(File file) {
		try {
			String filePath = file.getPath();
			CompilationUnit cu = openCompilationUnit(file);
			cus.put(filePath, cu);
			
			return cu;
			
		} catch (Exception e) {
			// Failures from openCompilationUnit arrive here already wrapped, so the original error
			// sits two RuntimeExceptions deep in the cause chain.
			throw new RuntimeException("The file " + file.getPath() + " cannot be opened", e);
		}
	}
	
	/**
	 * Removes the unit first, so after this call the next edit to the file parses the freshly
	 * printed source instead of reusing the tree.
	 */
	private void closeCompilationUnit(File file) {
		String filePath = file.getPath();
		CompilationUnit cu = cus.remove(filePath);
		String sourceCode = cu.toString();
		Misc.write(file, sourceCode, false);
		
		// Compiles against the project roots. It runs after Misc.write so the compiler sees the
		// edited text.
		JavaCompiler.compileFile(classpath, file);
	}
	
	/**
	 * Looks the class up among the unit's top-level types by simple name only, so the package part
	 * of the binary name plays no part.
	 */
	private ClassOrInterfaceDeclaration getClass(CompilationUnit cu, Class<?> clazz) {
		String className = clazz.getName();
		return getClass(cu, className);
	}
	
	/**
	 * Returns the first top-level declaration that is a class, not an interface, with that simple
	 * name, or null. Nested types, enums and annotation types are not searched. The callers below
	 * use the result directly, so the class has to be present in the file.
	 */
	private ClassOrInterfaceDeclaration getClass(CompilationUnit cu, String className) {
		List<TypeDeclaration> types = cu.getTypes();
		
		className = getClassName(className);
		
		for (TypeDeclaration type : types) {
			if (type instanceof ClassOrInterfaceDeclaration) {
				ClassOrInterfaceDeclaration currentClass = (ClassOrInterfaceDeclaration) type;
				
				if (!currentClass.isInterface()) {
					String currentClassName = currentClass.getName();
					if (currentClassName.equals(className)) {
						return currentClass;
					}
				}
			}
		}
		return null;
	}
	
	private ClassOrInterfaceDeclaration getInterface(CompilationUnit cu, Class<?> interfaze) {
		String interfaceName = interfaze.getName();
		return getInterface(cu, interfaceName);
	}
	
	/**
	 * Interface counterpart of getClass: the same simple-name match over top-level types, but
	 * accepting only declarations marked as interfaces, so a class and an interface with one name
	 * never shadow each other.
	 */
	private ClassOrInterfaceDeclaration getInterface(CompilationUnit cu, String interfaceName) {
		List<TypeDeclaration> types = cu.getTypes();
		
		// Same trimming as getClassName, so "p.I" becomes "I".
		interfaceName = interfaceName.substring(interfaceName.lastIndexOf(".") + 1);
		
		for (TypeDeclaration type : types) {
			if (type instanceof ClassOrInterfaceDeclaration) {
				ClassOrInterfaceDeclaration currentInterface = (ClassOrInterfaceDeclaration) type;
				
				if (currentInterface.isInterface()) {
					String currentInterfaceName = currentInterface.getName();
					if (currentInterfaceName.equals(interfaceName)) {
						return currentInterface;
					}
				}
			}
		}
		return null;
	}
	
	private List<FieldDeclaration> getFields(CompilationUnit cu, Class<?> clazz) {
		String className = clazz.getName();
		return getFields(cu, className);
	}
	
	/**
	 * Collects every FieldDeclaration member in source order; a class with no members yields an
	 * empty list. Each entry is a whole declaration and may hold several variables.
	 */
	private List<FieldDeclaration> getFields(CompilationUnit cu, String className) {
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, className);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		// The member list can be null for an empty class body. Substituting an empty list lets the
		// loop run zero times.
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		List<FieldDeclaration> fields = new LinkedList<FieldDeclaration>();
		
		for (BodyDeclaration member : members) {
			if (member instanceof FieldDeclaration) {
				FieldDeclaration fieldDeclaration = (FieldDeclaration) member;
				fields.add(fieldDeclaration);
			}	
		}
		return fields;
	}
	
	private FieldDeclaration getField(CompilationUnit cu, Field field) {
		Class<?> clazz = field.getDeclaringClass();
		String fieldName = field.getName();
		
		return getField(cu, clazz, fieldName);
	}
	
	private FieldDeclaration getField(CompilationUnit cu, Class<?> clazz, String fieldName) {
		String className = clazz.getName();
		return getField(cu, className, fieldName);
	}
	
	/**
	 * Finds the declaration that contains a variable with this name. For "int a, b;", asking for b
	 * returns the whole declaration, which also carries a. Returns null when no variable matches.
	 */
	private FieldDeclaration getField(CompilationUnit cu, String className, String fieldName) {
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, className);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		for (BodyDeclaration member : members) {
			if (member instanceof FieldDeclaration) {
				FieldDeclaration fieldDeclaration = (FieldDeclaration) member;
				
				List<VariableDeclarator> variables = fieldDeclaration.getVariables();
				
				for (VariableDeclarator variable : variables) {
					String variableName = variable.getId().getName();
					
					if (!variableName.equals(fieldName)) {
						continue;
					}
					
					return fieldDeclaration;
				}
			}
		}
		return null;
	}
	
	private VariableDeclarator getFieldVariable(CompilationUnit cu, Field field) {
		Class<?> clazz = field.getDeclaringClass();
		String fieldName = field.getName();
		
		return getFieldVariable(cu, clazz, fieldName);
	}
	
	private VariableDeclarator getFieldVariable(CompilationUnit cu, Class<?> clazz, String fieldName) {
		String className = clazz.getName();
		return getFieldVariable(cu, className, fieldName);
	}
	
	/**
	 * Like getField, but returns the single declarator, so a rename through it touches only that
	 * variable.
	 */
	private VariableDeclarator getFieldVariable(CompilationUnit cu, String className, String fieldName) {
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, className);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		for (BodyDeclaration member : members) {
			if (member instanceof FieldDeclaration) {
				FieldDeclaration fieldDeclaration = (FieldDeclaration) member;
				
				List<VariableDeclarator> variables = fieldDeclaration.getVariables();
				
				for (VariableDeclarator variable : variables) {
					String variableName = variable.getId().getName();
					
					if (!variableName.equals(fieldName)) {
						continue;
					}
					
					return variable;
				}
			}
		}
		return null;
	}
	
	private List<ConstructorDeclaration> getConstructors(CompilationUnit cu, Class<?> clazz) {
		String className = clazz.getName();
		return getConstructors(cu, className);
	}
	
	/**
	 * Collects constructor members in source order; the list is empty when the class declares
	 * none.
	 */
	private List<ConstructorDeclaration> getConstructors(CompilationUnit cu, String className) {
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, className);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		List<ConstructorDeclaration> constructors = new LinkedList<ConstructorDeclaration>();
		for (BodyDeclaration member : members) {
			if (member instanceof ConstructorDeclaration) {
				ConstructorDeclaration constructorDeclaration = (ConstructorDeclaration) member;
				constructors.add(constructorDeclaration);
			}
		}
		return constructors;
	}
	
	private ConstructorDeclaration getConstructor(CompilationUnit cu, Constructor<?> constructor) {
		Class<?> clazz = constructor.getDeclaringClass();
		Class<?>[] paramClasses = constructor.getParameterTypes();
		
		return getConstructor(cu, clazz, paramClasses);
	}
	
	private ConstructorDeclaration getConstructor(CompilationUnit cu, Class<?> clazz, Class<?>... paramClasses) {
		String className = clazz.getName();
		return getConstructor(cu, className, paramClasses);
	}
	
	/**
	 * Returns the first constructor whose parameter types match by simple name, as checkParams
	 * decides, or null.
	 */
	private ConstructorDeclaration getConstructor(CompilationUnit cu, String className, 
			Class<?>... paramClasses) {
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, className);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		for (BodyDeclaration member : members) {
			if (member instanceof ConstructorDeclaration) {
				ConstructorDeclaration constructorDeclaration = (ConstructorDeclaration) member;
				
				List<japa.parser.ast.body.Parameter> declaredParameters = constructorDeclaration.getParameters();
				// A constructor without parameters can report null here. The empty list lets it
				// match an empty paramClasses array.
				List<japa.parser.ast.body.Parameter> parameters = (declaredParameters != null) ? declaredParameters : new LinkedList<japa.parser.ast.body.Parameter>();
				
				if (checkParams(parameters, paramClasses)) {
					return constructorDeclaration;
				}
			}
		}
		return null;
	}
	
	private List<MethodDeclaration> getMethods(CompilationUnit cu, Class<?> clazz) {
		String className = clazz.getName();
		return getMethods(cu, className);
	}
	
	/**
	 * Collects method members in source order; the list is empty when there are none.
	 */
	private List<MethodDeclaration> getMethods(CompilationUnit cu, String className) {
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, className);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		List<MethodDeclaration> methods = new LinkedList<MethodDeclaration>();
		for (BodyDeclaration member : members) {
			if (member instanceof MethodDeclaration) {
				MethodDeclaration methodDeclaration = (MethodDeclaration) member;
				methods.add(methodDeclaration);
			}
		}
		return methods;
	}
	
	private MethodDeclaration getMethod(CompilationUnit cu, Method method) {
		Class<?> clazz = method.getDeclaringClass();
		String methodName = method.getName();
		Class<?>[] paramClasses = method.getParameterTypes();
		
		return getMethod(cu, clazz, methodName, paramClasses);
	}
	
	private MethodDeclaration getMethod(CompilationUnit cu, Class<?> clazz, 
			String methodName, Class<?>... paramClasses) {
		String className = clazz.getName();
		return getMethod(cu, className, methodName, paramClasses);
	}
	
	/**
	 * Picks the first method with this name whose parameter list passes checkParams. Overloads
	 * whose parameter types share simple names from different packages cannot be told apart, and
	 * the one earlier in the source wins.
	 */
	private MethodDeclaration getMethod(CompilationUnit cu, String className, 
			String methodName, Class<?>... paramClasses) {
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, className);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		for (BodyDeclaration member : members) {
			if (member instanceof MethodDeclaration) {
				MethodDeclaration methodDeclaration = (MethodDeclaration) member;
				
				String name = methodDeclaration.getName();
				if (!name.equals(methodName)) {
					continue;
				}
				
				List<japa.parser.ast.body.Parameter> declaredParameters = methodDeclaration.getParameters();
				List<japa.parser.ast.body.Parameter> parameters = (declaredParameters != null) ? declaredParameters : new LinkedList<japa.parser.ast.body.Parameter>();
				
				if (checkParams(parameters, paramClasses)) {
					return methodDeclaration;
				}
			}
		}
		return null;
	}
	
	/**
	 * Resolves a reflected parameter to its syntax node by finding the declaring constructor or
	 * method, then matching the parameter's name. Reflection reports names such as arg0 unless the
	 * class was compiled with parameter names kept, and the source must use the reported name for
	 * the match to succeed.
	 */
	private japa.parser.ast.body.Parameter getParameter(CompilationUnit cu, Parameter parameter) {
		Executable executable = parameter.getDeclaringExecutable();
		String parameterName = parameter.getName();
	
		return getParameter(cu, executable, parameterName);
	}
	
	/**
	 * Anything that is not a Constructor is treated as a Method.
	 */
	private japa.parser.ast.body.Parameter getParameter(CompilationUnit cu, Executable executable, String parameterName) {
		if (executable instanceof Constructor<?>) {
			return getParameter(cu, (Constructor<?>) executable, parameterName);
		} else {
			return getParameter(cu, (Method) executable, parameterName);
		}
	}
	
	private japa.parser.ast.body.Parameter getParameter(CompilationUnit cu, Constructor<?> constructor, String parameterName) {
		Class<?> clazz = constructor.getDeclaringClass();
		Class<?>[] paramClasses = constructor.getParameterTypes();
		
		return getParameter(cu, clazz, paramClasses, parameterName);
	}
	
	private japa.parser.ast.body.Parameter getParameter(CompilationUnit cu, Class<?> clazz, Class<?>[] paramClasses, 
			String parameterName) {
		String className = clazz.getName();
		return getParameter(cu, className, paramClasses, parameterName);
	}
	
	/**
	 * Constructor branch, the overload without a method name. Returns null when no parameter of
	 * the matched constructor has that name.
	 */
	private japa.parser.ast.body.Parameter getParameter(CompilationUnit cu, String className, 
			Class<?>[] paramClasses, String parameterName) {
		ConstructorDeclaration constructorDeclaration = getConstructor(cu, className, paramClasses);
		
		List<japa.parser.ast.body.Parameter> parameters = constructorDeclaration.getParameters();
		
		for (japa.parser.ast.body.Parameter parameter : parameters) {
			if (parameter.getId().getName().equals(parameterName)) {
				return parameter;
			}
		}
		return null;
	}
	
	private japa.parser.ast.body.Parameter getParameter(CompilationUnit cu, Method method, String parameterName) {
		Class<?> clazz = method.getDeclaringClass();
		String methodName = method.getName();
		Class<?>[] paramClasses = method.getParameterTypes();
		
		return getParameter(cu, clazz, methodName, paramClasses, parameterName);
	}
	
	private japa.parser.ast.body.Parameter getParameter(CompilationUnit cu, Class<?> clazz, 
			String methodName, Class<?>[] paramClasses, String parameterName) {
		String className = clazz.getName();
		return getParameter(cu, className, methodName, paramClasses, parameterName);
	}
	
	/**
	 * Method branch, told apart from the constructor branch by the extra methodName argument.
	 */
	private japa.parser.ast.body.Parameter getParameter(CompilationUnit cu, String className, 
			String methodName, Class<?>[] paramClasses, String parameterName) {
		MethodDeclaration methodDeclaration = getMethod(cu, className, methodName, paramClasses);
		
		List<japa.parser.ast.body.Parameter> parameters = methodDeclaration.getParameters();
		
		for (japa.parser.ast.body.Parameter parameter : parameters) {
			if (parameter.getId().getName().equals(parameterName)) {
				return parameter;
			}
		}
		return null;
	}
	
	private Type getType(java.lang.reflect.Type type) {
		String typeName = type.getTypeName();
		return getType(typeName);
	}
	
	/**
	 * Builds a syntax type from a type name. "void" gives VoidType, and the eight primitive names
	 * give PrimitiveType. Any other text becomes a class type whose name is the whole text, with
	 * package, brackets and type arguments included.
	 */
	private Type getType(String typeName) {
		if (typeName.equals("void")) {
			return new VoidType();
		}
		
		String[] primitives = {"byte", "short", "int", "long", "float", "double", "char", "boolean"};
		
		for (String primitive : primitives) {
			if (primitive.equals(typeName)) {
				// Capitalises the first letter to get the enum constant name, so "int" becomes
				// "Int" and "boolean" becomes "Boolean".
				String primitiveType = primitive.substring(0, 1).toUpperCase() + primitive.substring(1);
				
				return new PrimitiveType(PrimitiveType.Primitive.valueOf(primitiveType));
			}
		}
		
		String className = typeName;
		// A leading "class " prefix, as Class.toString produces, is removed, so "class p.A"
		// becomes "p.A"; "java.lang.String" passes through unchanged.
		if (className.startsWith("class ")) {
			className = className.substring("class ".length());
		}
		
		return new ClassOrInterfaceType(className);
	}
	
	/**
	 * Converts each reflected parameter in order. An empty varargs call gives an empty list.
	 */
	private List<japa.parser.ast.body.Parameter> getParameters(java.lang.reflect.Parameter... parameters) {
		List<japa.parser.ast.body.Parameter> parameterDeclarations = new LinkedList<japa.parser.ast.body.Parameter>();
		
		for (java.lang.reflect.Parameter parameter : parameters) {
			parameterDeclarations.add(getParameter(parameter));
		}
		return parameterDeclarations;
	}
	
	/**
	 * Copies the reflected modifiers, name and type into a new syntax node. The type goes through
	 * getType by name, so an array such as int[] becomes a class type named "int[]".
	 */
	private japa.parser.ast.body.Parameter getParameter(java.lang.reflect.Parameter parameter) {
		int modifiers = parameter.getModifiers();
		String paramName = parameter.getName();
		
		Class<?> paramType = parameter.getType();
		String typeName = paramType.getTypeName();
		Type type = getType(typeName);
		
		VariableDeclaratorId vdi = new VariableDeclaratorId();
		vdi.setName(paramName);
		
		return new japa.parser.ast.body.Parameter(modifiers, type, vdi);
	}
	
	/**
	 * Returns the implements entry whose name equals interfaceName exactly, or null when the class
	 * implements nothing or nothing matches. The comparison is plain text, so a fully qualified
	 * name matches only an entry written fully qualified in the source.
	 */
	private ClassOrInterfaceType getImplement(ClassOrInterfaceDeclaration clazz, String interfaceName) {
		List<ClassOrInterfaceType> implementsList = clazz.getImplements();
		if (implementsList == null) {
			return null;
		}
		
		for (ClassOrInterfaceType actualInterface : implementsList) {
			String actualInterfaceName = actualInterface.getName();
			
			if (interfaceName.equals(actualInterfaceName)) {
				return actualInterface;
			}
		}
		return null;
	}
	
	/**
	 * Compares declared parameters with runtime classes position by position. A count mismatch
	 * fails at once, and two empty lists match.
	 */
	private boolean checkParams(List<japa.parser.ast.body.Parameter> params, Class<?>[] paramClasses) {
		if (params.size() != paramClasses.length) {
			return false;
		}
		
		for (int paramIndex = 0; paramIndex < params.size(); paramIndex++) {
			japa.parser.ast.body.Parameter param = params.get(paramIndex);
			Type type = param.getType();
			// Sin argumentos de tipo ni paquete, como el nombre simple; un varargs es un array.
			String typeString = type.toString().replaceAll("<.*>", "");
			// Examples: "java.util.Map<K, V>" becomes "Map", which matches Map.class. A varargs
			// "String" becomes "String[]", which matches String[].class, whose simple name is
			// "String[]".
			typeString = typeString.substring(typeString.lastIndexOf('.') + 1) + (param.isVarArgs() ? "[]" : "");
			
			Class<?> paramType = paramClasses[paramIndex];
			String paramSimpleName = paramType.getSimpleName();
			
			if (!typeString.equals(paramSimpleName)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Allowed only when there is exactly one project root, which becomes the target; otherwise the
	 * caller must name the root.
	 */
	public void addFile(String fileName) {
		if (projectPaths.length != 1) {
			throw new RuntimeException("You should specify which path of the project"
					+ " you want to create the file in");
		}
		
		String projectPath = projectPaths[0];
		addFile(projectPath, fileName);
	}
	
	/**
	 * Checks that the root is one of projectPaths, then hands empty text for root plus fileName to
	 * Misc.write. Nothing is parsed or compiled here.
	 */
	public void addFile(String projectPath, String fileName) {
		checkProjectPath(projectPath);
		
		File file = new File(projectPath + fileName);
		Misc.write(file, "", false);
	}
	
	/**
	 * Appends a new empty class to the file's top-level types. The modifiers are JavaParser
	 * ModifierSet bits. The open unit is used if there is one; otherwise the file is parsed now,
	 * then printed and compiled before returning.
	 */
	public void addClass(String fileName, int modifiers, String className) {
		File file = getFile(Source.Project, fileName);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = 
				new ClassOrInterfaceDeclaration(modifiers, false, className);
		
		List<TypeDeclaration> declaredTypes = cu.getTypes();
		// The type list can be null, for example in a file that declares no types. A new list is
		// then created, and setTypes makes the unit hold it.
		List<TypeDeclaration> types = (declaredTypes != null) ? declaredTypes : new LinkedList<TypeDeclaration>();
		types.add(classDeclaration);
		
		cu.setTypes(types);

		// Prints and compiles only when this call did the parsing. An open unit waits for
		// closeFile.
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Same flow as addClass, with the interface flag set.
	 */
	public void addInterface(String fileName, int modifiers, String interfaceName) {
		File file = getFile(Source.Project, fileName);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration interfaceDeclaration = 
				new ClassOrInterfaceDeclaration(modifiers, true, interfaceName);
		
		List<TypeDeclaration> declaredTypes = cu.getTypes();
		List<TypeDeclaration> types = (declaredTypes != null) ? declaredTypes : new LinkedList<TypeDeclaration>();
		types.add(interfaceDeclaration);
		
		cu.setTypes(types);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Appends an unbounded type parameter named genericType. Calling this twice with one name
	 * declares it twice.
	 */
	public void addGenericTypeParameter(Class<?> clazz, String genericType) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		List<TypeParameter> declaredTypeParameters = classDeclaration.getTypeParameters();
		List<TypeParameter> typeParameters = (declaredTypeParameters != null) ? declaredTypeParameters : new LinkedList<TypeParameter>();
		TypeParameter newGenericType = new TypeParameter(genericType, null);
		typeParameters.add(newGenericType);
		
		classDeclaration.setTypeParameters(typeParameters);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Appends the interface by its fully qualified name, such as "java.lang.Runnable", so the
	 * printed source refers to it without relying on an import.
	 */
	public void addImplement(Class<?> clazz, Class<?> interfaze) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		String interfaceName = interfaze.getName();
		
		List<ClassOrInterfaceType> declaredImplements = classDeclaration.getImplements();
		List<ClassOrInterfaceType> implementsList = (declaredImplements != null) ? declaredImplements : new LinkedList<ClassOrInterfaceType>();
		implementsList.add(new ClassOrInterfaceType(interfaceName));
		
		classDeclaration.setImplements(implementsList);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Inserts a single-variable field with no initializer at index 0, ahead of every existing
	 * member.
	 */
	public void addField(Class<?> clazz, int modifiers, 
			java.lang.reflect.Type fieldType, String fieldName) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		// getType works from the type's name, so a parameterised type keeps its arguments in the
		// text, as in java.util.List<java.lang.String>.
		Type newFieldType = getType(fieldType);
		VariableDeclarator variable = new VariableDeclarator(new VariableDeclaratorId(fieldName));
		members.add(0, new FieldDeclaration(modifiers, newFieldType, variable));
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Same as the Type overload. A Class is itself a java.lang.reflect.Type, and this overload is
	 * chosen when the argument's static type is Class.
	 */
	public void addField(Class<?> clazz, int modifiers, 
			Class<?> fieldClass, String fieldName) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		Type newFieldType = getType(fieldClass);
		VariableDeclarator variable = new VariableDeclarator(new VariableDeclaratorId(fieldName));
		members.add(0, new FieldDeclaration(modifiers, newFieldType, variable));
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Builds a constructor with the given modifiers, the class's simple name and an empty body.
	 * The shared tail then appends it after the existing members.
	 */
	public void addConstructor(Class<?> clazz, int modifiers, java.lang.reflect.Parameter... parameters) {
		List<japa.parser.ast.body.Parameter> newParameters = getParameters(parameters);
		
		ConstructorDeclaration constructorDeclaration = new ConstructorDeclaration();
		String className = getClassName(clazz.getName());
		
		constructorDeclaration.setModifiers(modifiers);
		constructorDeclaration.setName(className);
		constructorDeclaration.setParameters(newParameters);
		constructorDeclaration.setBlock(new BlockStmt());
		
		addConstructor(clazz, constructorDeclaration);
	}
	
	/**
	 * Shared tail of the public overload: resolves the file and class, appends the declaration,
	 * and prints and compiles when the file was not already open.
	 */
	private void addConstructor(Class<?> clazz, ConstructorDeclaration constructor) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		members.add(constructor);
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Builds a method with an empty body and appends it as the last member of the class.
	 */
	public void addMethod(Class<?> clazz, int modifiers, java.lang.reflect.Type methodType,
			String methodName, java.lang.reflect.Parameter... parameters) {
		Type newType = getType(methodType);
		List<japa.parser.ast.body.Parameter> newParameters = getParameters(parameters);
		
		MethodDeclaration methodDeclaration = 
				new MethodDeclaration(modifiers, newType, methodName, newParameters);
		methodDeclaration.setBody(new BlockStmt());
		
		addMethod(clazz, methodDeclaration);
	}
	
	/**
	 * Overload for a Class return type; it otherwise behaves like the Type overload.
	 */
	public void addMethod(Class<?> clazz, int modifiers, Class<?> methodClass,
			String methodName, java.lang.reflect.Parameter... parameters) {
		Type newType = getType(methodClass);
		List<japa.parser.ast.body.Parameter> newParameters = getParameters(parameters);
		
		MethodDeclaration methodDeclaration = 
				new MethodDeclaration(modifiers, newType, methodName, newParameters);
		methodDeclaration.setBody(new BlockStmt());
		
		addMethod(clazz, methodDeclaration);
	}
	
	/**
	 * Shared tail for both addMethod overloads, with the same open-or-parse handling as
	 * addConstructor.
	 */
	private void addMethod(Class<?> clazz, MethodDeclaration method) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		members.add(method);
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Changes the class's modifier bits by the rule in addModifier(int, int), for example adding
	 * ModifierSet.ABSTRACT.
	 */
	public void addModifier(Class<?> clazz, int modifier) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		int modifiers = classDeclaration.getModifiers();
		int newModifiers = addModifier(modifiers, modifier);
		
		classDeclaration.setModifiers(newModifiers);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Applies to the whole declaration that holds the field, so every variable declared alongside
	 * it gets the modifier too.
	 */
	public void addModifier(Field field, int modifier) {
		File file = getFile(Source.Project, field);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		FieldDeclaration fieldDeclaration = getField(cu, field);
		
		int modifiers = fieldDeclaration.getModifiers();
		int newModifiers = addModifier(modifiers, modifier);
		
		fieldDeclaration.setModifiers(newModifiers);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Finds the constructor by the simple names of its reflected parameter types.
	 */
	public void addModifier(Constructor<?> constructor, int modifier) {
		File file = getFile(Source.Project, constructor);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ConstructorDeclaration constructorDeclaration = getConstructor(cu, constructor);
		
		int modifiers = constructorDeclaration.getModifiers();
		int newModifiers = addModifier(modifiers, modifier);
		
		constructorDeclaration.setModifiers(newModifiers);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Finds the method by name and by the simple names of its parameter types.
	 */
	public void addModifier(Method method, int modifier) {
		File file = getFile(Source.Project, method);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		MethodDeclaration methodDeclaration = getMethod(cu, method);
		
		int modifiers = methodDeclaration.getModifiers();
		int newModifiers = addModifier(modifiers, modifier);
		
		methodDeclaration.setModifiers(newModifiers);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Example: PRIVATE | STATIC with PUBLIC added loses PRIVATE and ends as STATIC | PUBLIC, while
	 * STATIC with FINAL added simply gains FINAL. Bits that mix an access modifier with others
	 * take the replacing path, and the other bits are added too.
	 */
	private int addModifier(int modifiers, int modifier) {
		// An access modifier replaces any access modifier already present
		if (ModifierSet.isPublic(modifier)
				|| ModifierSet.isProtected(modifier)
				|| ModifierSet.isPrivate(modifier)) {
			
			// Clearing all three access bits before adding means a declaration never ends up with
			// two access modifiers.
			int withoutPublic = ModifierSet.removeModifier(modifiers, ModifierSet.PUBLIC);
			int withoutPrivate = ModifierSet.removeModifier(withoutPublic, ModifierSet.PRIVATE);
			int withoutProtected = ModifierSet.removeModifier(withoutPrivate, ModifierSet.PROTECTED);
			
			return ModifierSet.addModifier(withoutProtected, modifier);
		}
		
		return ModifierSet.addModifier(modifiers, modifier);
	}
	
	/**
	 * Clears the list outright, so the class then prints with no type parameters.
	 */
	public void removeGenericTypeParameters(Class<?> clazz) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		classDeclaration.setTypeParameters(null);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Deletes every field declaration of the class through the iterator, which is the way to
	 * remove during the walk without a ConcurrentModificationException. Methods and constructors
	 * stay where they are.
	 */
	public void removeFields(Class<?> clazz) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		Iterator<BodyDeclaration> membersIterator = members.iterator();
		while (membersIterator.hasNext()) {
			BodyDeclaration member = membersIterator.next();
			if (member instanceof FieldDeclaration) {
				membersIterator.remove();
			}
		}
		
		// Sets the list back because a fresh list may have been made when members was null.
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Removes every constructor declaration in the same way removeFields removes fields.
	 */
	public void removeConstructors(Class<?> clazz) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		Iterator<BodyDeclaration> membersIterator = members.iterator();
		while (membersIterator.hasNext()) {
			BodyDeclaration member = membersIterator.next();
			if (member instanceof ConstructorDeclaration) {
				membersIterator.remove();
			}
		}
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Removes every method declaration in the same way, leaving fields and constructors in place.
	 */
	public void removeMethods(Class<?> clazz) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		Iterator<BodyDeclaration> membersIterator = members.iterator();
		while (membersIterator.hasNext()) {
			BodyDeclaration member = membersIterator.next();
			if (member instanceof MethodDeclaration) {
				membersIterator.remove();
			}
		}
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Replaces any existing extends list with one entry holding the fully qualified superclass
	 * name.
	 */
	public void setSuperclass(Class<?> clazz, Class<?> superClass) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		String superClassName = superClass.getName();
		List<ClassOrInterfaceType> extendsList = new LinkedList<ClassOrInterfaceType>();
		extendsList.add(new ClassOrInterfaceType(superClassName));
		classDeclaration.setExtends(extendsList);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Replaces the declared type of the whole field declaration, so every variable in it changes
	 * type.
	 */
	public void setType(Field field, java.lang.reflect.Type type) {
		File file = getFile(Source.Project, field);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		FieldDeclaration fieldDeclaration = getField(cu, field);
		
		Type newType = getType(type);
		fieldDeclaration.setType(newType);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Changes only the return type. The method is found by name and by the simple names of its
	 * parameter types.
	 */
	public void setType(Method method, java.lang.reflect.Type type) {
		File file = getFile(Source.Project, method);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		MethodDeclaration methodDeclaration = getMethod(cu, method);
		
		Type newType = getType(type);
		methodDeclaration.setType(newType);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Sets the type of the matched parameter node, found through its declaring constructor or
	 * method.
	 */
	public void setType(Parameter parameter, java.lang.reflect.Type type) {
		File file = getFile(Source.Project, parameter);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		japa.parser.ast.body.Parameter parameterDeclaration = getParameter(cu, parameter);
		
		Type newType = getType(type);
		parameterDeclaration.setType(newType);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Renames only the type declaration; its constructors, references to it and the file name keep
	 * the old name.
	 */
	public void setName(Class<?> clazz, String newName) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		classDeclaration.setName(newName);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Renames the single declarator, so in "int a, b;" renaming b leaves a untouched.
	 */
	public void setName(Field field, String newName) {
		File file = getFile(Source.Project, field);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		VariableDeclarator variable = getFieldVariable(cu, field);
		
		variable.getId().setName(newName);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Renames the first method that matches by name and parameter simple names; call sites are not
	 * changed.
	 */
	public void setName(Method method, String newName) {
		File file = getFile(Source.Project, method);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		MethodDeclaration projectMethod = getMethod(cu, method);
		
		projectMethod.setName(newName);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Renames only the parameter node; uses of the old name inside the body stay as they were.
	 */
	public void setName(Parameter parameter, String newName) {
		File file = getFile(Source.Project, parameter);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		japa.parser.ast.body.Parameter parameterDeclaration = getParameter(cu, parameter);
		
		parameterDeclaration.getId().setName(newName);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Same one-root precondition as addFile.
	 */
	public void copyFile(String fileName) {
		if (projectPaths.length != 1) {
			throw new RuntimeException("You should specify which path of the project"
					+ " you want to create the file in");
		}
		
		String projectPath = projectPaths[0];
		copyFile(projectPath, fileName);
	}
	
	/**
	 * Makes the project file a copy of the solution file with the same relative name. If the name
	 * is missing under the given root, addFile puts an empty file there first. The unit is then
	 * found by searching all project roots in order, so an earlier root that holds the name is the
	 * one edited.
	 */
	public void copyFile(String projectPath, String fileName) {
		checkProjectPath(projectPath);
		
		if (!new File(projectPath + fileName).exists()) {
			addFile(projectPath, fileName);
		}
		
		File file = getFile(Source.Project, fileName);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		File solutionFile = getFile(Source.Solution, fileName);
		CompilationUnit cuSolution = openCompilationUnit(solutionFile);
		
		// Position, comments, data, package, imports and type list all come from the solution
		// unit, so the project tree ends up holding the solution's nodes and its earlier content
		// is gone.
		cu.setBeginLine(cuSolution.getBeginLine());
		cu.setBeginColumn(cuSolution.getBeginColumn());
		cu.setEndLine(cuSolution.getEndLine());
		cu.setEndColumn(cuSolution.getEndColumn());
		cu.setComments(cuSolution.getComments());
		cu.setData(cuSolution.getData());
		cu.setPackage(cuSolution.getPackage());
		cu.setImports(cuSolution.getImports());
		cu.setTypes(cuSolution.getTypes());
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	private void copyClass(String fileName, Class<?> clazz) {
		String className = clazz.getName();
		copyClass(fileName, className);
	}
	
	/**
	 * Replaces the project's top-level class of that simple name with the solution's and keeps its
	 * position. When the project lacks the class, the solution's class goes in at its solution
	 * position, capped at the length of the project list.
	 */
	private void copyClass(String fileName, String className) {
		File file = getFile(Source.Project, fileName);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		File solutionFile = getFile(Source.Solution, fileName);
		CompilationUnit cuSolution = openCompilationUnit(solutionFile);
		
		List<TypeDeclaration> typeDeclarations = cu.getTypes();
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, className);
		
		List<TypeDeclaration> solutionTypeDeclarations = cuSolution.getTypes();
		ClassOrInterfaceDeclaration solutionClassDeclaration = getClass(cuSolution, className);
		
		// Example: project [A, C] and solution [A, B, C], copying B. B is missing in the project,
		// so index = min(2, 1) = 1 and the result is [A, B, C]. When neither side has the class,
		// indexOf(null) gives -1, but nothing is inserted, so that value is not used.
		int index = (classDeclaration != null)
				? typeDeclarations.indexOf(classDeclaration)
				: Math.min(typeDeclarations.size(),
					solutionTypeDeclarations.indexOf(solutionClassDeclaration));
			
		// When the solution lacks the class, the project's class is still removed, leaving the
		// class out of the file.
		if (classDeclaration != null) {
			typeDeclarations.remove(classDeclaration);
		}
		if (solutionClassDeclaration != null) {
			typeDeclarations.add(index, solutionClassDeclaration);
		}
		
		cu.setTypes(typeDeclarations);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	private void copyInterface(String fileName, Class<?> interfaze) {
		String interfaceName = interfaze.getName();
		copyInterface(fileName, interfaceName);
	}
	
	/**
	 * Interface counterpart of copyClass, with the same index rule, using getInterface on both
	 * units.
	 */
	private void copyInterface(String fileName, String interfaceName) {
		File file = getFile(Source.Project, fileName);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		File solutionFile = getFile(Source.Solution, fileName);
		CompilationUnit cuSolution = openCompilationUnit(solutionFile);
		
		List<TypeDeclaration> typeDeclarations = cu.getTypes();
		ClassOrInterfaceDeclaration interfaceDeclaration = getInterface(cu, interfaceName);
		
		List<TypeDeclaration> solutionTypeDeclarations = cuSolution.getTypes();
		ClassOrInterfaceDeclaration solutionInterfaceDeclaration = getInterface(cuSolution, interfaceName);
		
		int index = (interfaceDeclaration != null)
				? typeDeclarations.indexOf(interfaceDeclaration)
				: Math.min(typeDeclarations.size(),
					solutionTypeDeclarations.indexOf(solutionInterfaceDeclaration));
			
		if (interfaceDeclaration != null) {
			typeDeclarations.remove(interfaceDeclaration);
		}
		if (solutionInterfaceDeclaration != null) {
			typeDeclarations.add(index, solutionInterfaceDeclaration);
		}
		
		cu.setTypes(typeDeclarations);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Appends every solution field declaration after the existing members without removing any.
	 * Fields the project already has therefore end up declared twice unless removeFields ran
	 * first. The solution declarations are added as parsed, initializers included.
	 */
	public void copyFields(Class<?> clazz) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		File solutionFile = getFile(Source.Solution, clazz);
		CompilationUnit cuSolution = openCompilationUnit(solutionFile);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		List<FieldDeclaration> solutionFields = getFields(cuSolution, clazz);
		for (FieldDeclaration field : solutionFields) {
			members.add(field);
		}
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	public void copyField(Field field) {
		Class<?> clazz = field.getDeclaringClass();
		String fieldName = field.getName();
		
		copyField(clazz, fieldName);
	}
	
	/**
	 * Replaces one field declaration in place, or inserts the solution's declaration at its
	 * solution member index capped at the project's member count. When the solution has no such
	 * field, the project's field is only removed.
	 */
	public void copyField(Class<?> clazz, String fieldName) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		File solutionFile = getFile(Source.Solution, clazz);
		CompilationUnit cuSolution = openCompilationUnit(solutionFile);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		FieldDeclaration projectField = getField(cu, clazz, fieldName);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		ClassOrInterfaceDeclaration solutionClassDeclaration = getClass(cuSolution, clazz);
		FieldDeclaration solutionField = getField(cuSolution, clazz, fieldName);
		
		List<BodyDeclaration> declaredMembersSolution = solutionClassDeclaration.getMembers();
		List<BodyDeclaration> membersSolution = (declaredMembersSolution != null) ? declaredMembersSolution : new LinkedList<BodyDeclaration>();
		
		// Example: project members [f, m] and solution members [f, g, m], copying g: index =
		// min(2, 1) = 1, giving [f, g, m]. The index is taken before removal, so a replacement
		// lands where the old declaration stood.
		int index = (projectField != null)
				? members.indexOf(projectField)
				: Math.min(members.size(), membersSolution.indexOf(solutionField));
			
		if (projectField != null) {
			members.remove(projectField);
		}
		if (solutionField != null) {
			members.add(index, solutionField);
		}
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Appends all solution constructors after the existing members, keeping any the project
	 * already has, as copyFields does for fields.
	 */
	public void copyConstructors(Class<?> clazz) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		File solutionFile = getFile(Source.Solution, clazz);
		CompilationUnit cuSolution = openCompilationUnit(solutionFile);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		List<ConstructorDeclaration> solutionConstructors = getConstructors(cuSolution, clazz);
		for (ConstructorDeclaration constructor : solutionConstructors) {
			members.add(constructor);
		}
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	public void copyConstructor(Constructor<?> constructor) {
		Class<?> clazz = constructor.getDeclaringClass();
		Class<?>[] paramClasses = constructor.getParameterTypes();
		
		copyConstructor(clazz, paramClasses);
	}
	
	/**
	 * Follows the same replace-or-insert rule as copyField, matching the constructor on both sides
	 * by parameter simple names.
	 */
	public void copyConstructor(Class<?> clazz, Class<?>... paramClasses) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		File solutionFile = getFile(Source.Solution, clazz);
		CompilationUnit cuSolution = openCompilationUnit(solutionFile);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		ConstructorDeclaration projectConstructor = getConstructor(cu, clazz, paramClasses);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		ClassOrInterfaceDeclaration solutionClassDeclaration = getClass(cuSolution, clazz);
		ConstructorDeclaration solutionConstructor = getConstructor(cuSolution, clazz, paramClasses);
		
		List<BodyDeclaration> declaredMembersSolution = solutionClassDeclaration.getMembers();
		List<BodyDeclaration> membersSolution = (declaredMembersSolution != null) ? declaredMembersSolution : new LinkedList<BodyDeclaration>();
		
		int index = (projectConstructor != null)
				? members.indexOf(projectConstructor)
				: Math.min(members.size(), membersSolution.indexOf(solutionConstructor));
			
		if (projectConstructor != null) {
			members.remove(projectConstructor);
		}
		if (solutionConstructor != null) {
			members.add(index, solutionConstructor);
		}
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Appends all solution methods after the existing members, keeping the project's own, as
	 * copyFields does for fields.
	 */
	public void copyMethods(Class<?> clazz) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		File solutionFile = getFile(Source.Solution, clazz);
		CompilationUnit cuSolution = openCompilationUnit(solutionFile);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		List<MethodDeclaration> solutionMethods = getMethods(cuSolution, clazz);
		for (MethodDeclaration method : solutionMethods) {
			members.add(method);
		}
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	public void copyMethod(Method method) {
		Class<?> clazz = method.getDeclaringClass();
		String methodName = method.getName();
		Class<?>[] paramClasses = method.getParameterTypes();
		
		copyMethod(clazz, methodName, paramClasses);
	}
	
	/**
	 * Follows the same replace-or-insert rule as copyField, matching the method by name and
	 * parameter simple names on both sides.
	 */
	public void copyMethod(Class<?> clazz, String methodName, Class<?>... paramClasses) {
		File file = getFile(Source.Project, clazz);
		
		CompilationUnit openedCu = getCompilationUnit(file);
		CompilationUnit cu = (openedCu != null) ? openedCu : createCompilationUnit(file);
		
		File solutionFile = getFile(Source.Solution, clazz);
		CompilationUnit cuSolution = openCompilationUnit(solutionFile);
		
		ClassOrInterfaceDeclaration classDeclaration = getClass(cu, clazz);
		MethodDeclaration projectMethod = getMethod(cu, clazz, methodName, paramClasses);
		
		List<BodyDeclaration> declaredMembers = classDeclaration.getMembers();
		List<BodyDeclaration> members = (declaredMembers != null) ? declaredMembers : new LinkedList<BodyDeclaration>();
		
		ClassOrInterfaceDeclaration solutionClassDeclaration = getClass(cuSolution, clazz);
		MethodDeclaration solutionMethod = getMethod(cuSolution, clazz, methodName, paramClasses);
		
		List<BodyDeclaration> declaredMembersSolution = solutionClassDeclaration.getMembers();
		List<BodyDeclaration> membersSolution = (declaredMembersSolution != null) ? declaredMembersSolution : new LinkedList<BodyDeclaration>();
		
		int index = (projectMethod != null)
				? members.indexOf(projectMethod)
				: Math.min(members.size(), membersSolution.indexOf(solutionMethod));
			
		if (projectMethod != null) {
			members.remove(projectMethod);
		}
		if (solutionMethod != null) {
			members.add(index, solutionMethod);
		}
		
		classDeclaration.setMembers(members);
		
		if (openedCu == null) {
			closeCompilationUnit(file);
		}
	}
	
	/**
	 * Adds genericTypeName as a type argument on one implements entry, turning "implements p.Cmp"
	 * into "implements p.Cmp<T>". It parses the file and hands the printed text to Misc.write
	 * directly, bypassing cus and without compiling. A unit held open for this file keeps its
	 * older tree and prints over this change on closeFile.
	 */
	private void addImplementGenericType(Class<?> clazz, Class<?> interfaze, 
			TypeVariable<?> genericType) {
		try {
			String className = clazz.getName();
			
			File sourceFile = getFile(Source.Project, clazz);
			
			CompilationUnit cu = JavaParser.parse(sourceFile);
			
			ClassOrInterfaceDeclaration classDeclaration = getClass(cu, className);
			
			String interfaceName = interfaze.getName();
			String genericTypeName = genericType.getName();
			
			// Matches by the fully qualified interface name, which is how addImplement writes it.
			// An entry written with a simple name is not found, and the call fails.
			ClassOrInterfaceType actualInterface = getImplement(classDeclaration, interfaceName);
			
			if (actualInterface == null) {
				throw new RuntimeException("Class " + className + " does not implement " + interfaceName);
			}
			
			List<Type> declaredTypeArgs = actualInterface.getTypeArgs();
			List<Type> interfaceTypeArgs = (declaredTypeArgs != null) ? declaredTypeArgs : new LinkedList<Type>();
			Type newInterfaceTypeArg = new ClassOrInterfaceType(genericTypeName);
			
			// Appends after any existing arguments, so calling this for K and then V yields <K,
			// V>.
			interfaceTypeArgs.add(newInterfaceTypeArg);
			actualInterface.setTypeArgs(interfaceTypeArgs);
			
			String source = cu.toString();
			Misc.write(sourceFile, source, false);
			
		} catch (Exception e) {
			// Every failure, including the not-implemented case above, comes out wrapped in this
			// message with the cause attached.
			throw new RuntimeException("The generic type cannot be added to " + clazz.getName(), e);
		}
	}
}
