/*
 * Answers structural questions about compiled classes found under a set of project directories:
 * their fields, constructors, methods, parameters, modifiers and generic types. All loading goes
 * through one AssessorClassLoader held in a field, and refresh replaces it after closing the
 * previous one. Methods that take a class, field, constructor, method or parameter first map it
 * through the matching getCurrent method. That method finds the same-named item again through the
 * current loader, so objects obtained before a refresh keep working. Class comparisons go by name
 * and can treat a primitive and its wrapper alike, and generic checks match type variables by
 * name.
 */
package brirara.javassessment;

import static brirara.misc.Misc.checkNotNull;
import static brirara.misc.Misc.getFiles;

import brirara.AssessorClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps no state beyond the loader and the project paths. A failed lookup comes back as null and a
 * failed check as false; arguments that must be present are handed to checkNotNull after mapping.
 */
public class Introspector {
  /**
   * Replaced on every refresh. Identity comparisons against it decide whether a reflective object
   * already belongs to the current load or must be looked up again by name.
   */
  private AssessorClassLoader assessorClassLoader;
  /**
   * Root directories of compiled classes, shared by the loader and by getClasses, which cuts each
   * root's text off the front of the file paths found under it.
   */
  private final String[] projectPaths;
  /**
   * Builds the first loader at once, so every other method can rely on assessorClassLoader being
   * set.
   */
  public Introspector(final String[] projectPaths) {
    this.projectPaths = projectPaths;
    refresh();
  }
  /**
   * Call this after the class files on disk change. Later lookups then see the new bytecode, and
   * objects from the old loader are found again by name on their next use.
   */
  public void refresh() {
    createNewClassLoader();
  }
  private void createNewClassLoader() {
    try {
      // Null only during the first call from the constructor; after that the previous loader is
      // closed before it is replaced.
      if (assessorClassLoader!=null) {
        assessorClassLoader.close();
      }
      assessorClassLoader = new AssessorClassLoader(projectPaths);
    } catch (Exception e) {
      throw new RuntimeException("Cannot load class loader");
    }
  }
  
  /**
   * Maps each element through getCurrentClass into a new array of equal length and leaves the
   * caller's array untouched; a null element stays null.
   */
  public Class<?>[] getCurrentClasses(final Class<?>[] classes) {
    checkNotNull(classes);
    final Class<?>[] currentClasses = new Class<?>[classes.length];
    for (int classIndex = 0; classIndex < classes.length; classIndex++) {
      final Class<?> clazz = classes[classIndex];
      currentClasses[classIndex] = getCurrentClass(clazz);
    }
    return currentClasses;
  }
  // Reloads the class through the current assessor class loader unless it is primitive or an array
  public Class<?> getCurrentClass(final Class<?> clazz) {
    // A null class maps to null, and callers then hand that to checkNotNull.
    if (clazz==null) {
      return null;
    }
    final ClassLoader classLoader = clazz.getClassLoader();
    // Fast path: a class already defined by the current loader needs no lookup.
    if (classLoader==assessorClassLoader) {
      return clazz;
    }
    // Primitives and arrays are returned as they are, so an array's component type is not resolved
    // again and int.class flows through unchanged.
    if (clazz.isPrimitive() || clazz.isArray()) {
      return clazz;
    }
    // Everything else is looked up again by binary name. A pkg.Shape from a closed loader becomes
    // the pkg.Shape defined by the current one, and if loading fails the result is null.
    final String className = clazz.getName();
    return getClass(className);
  }
  /**
   * Collects .class files under each project path and turns each file path into a class name. With
   * project path /out/ and file /out/pkg/Shape.class, the relative path is pkg/Shape.class and the
   * dotted path pkg.Shape.class. Removing the six-character extension then gives pkg.Shape. Nested
   * classes such as pkg/Shape$Edge.class are included.
   */
  public Class<?>[] getClasses() {
    final String lookForExtension = ".class";
    final List<Class<?>> listClasses = new LinkedList<Class<?>>();
    for (final String projectPath: projectPaths) {
      final File root = new File(projectPath);
      final List<File> files = getFiles(root,new String[] {lookForExtension},true);
      for (final File file: files) {
        final String filePath = file.getPath();
        // The cut keeps everything after the project path text, so it relies on getFiles returning
        // paths that begin with that text exactly as given.
        final String relativePath = filePath.substring(projectPath.length());
        final String dottedPath = relativePath.replace(File.separator,".");
        final String className = dottedPath.substring(0,dottedPath.length()-lookForExtension.length());
        // getClass returns null when loading fails, so the list can hold null entries.
        listClasses.add(getClass(className));
      }
    }
    // Copied into an array in list order: project paths in the order given, then files in the
    // order getFiles yields them.
    final int classCount = listClasses.size();
    final Class<?>[] arrayClasses = new Class[classCount];
    for (int classIndex = 0; classIndex < classCount; classIndex++) {
      arrayClasses[classIndex] = listClasses.get(classIndex);
    }
    return arrayClasses;
  }
  /**
   * Keeps only names without a dollar sign, which drops the compiler-named nested, inner, local
   * and anonymous classes. pkg.Shape stays, while pkg.Shape$Edge and pkg.Shape$1 are left out.
   */
  public Class<?>[] getTopClasses() {
    final Class<?>[] classes = getClasses();
    final List<Class<?>> listClasses = new LinkedList<Class<?>>();
    for (final Class<?> clazz: classes) {
      final String className = clazz.getName();
      if (!className.contains("$")) {
        listClasses.add(clazz);
      }
    }
    final int classCount = listClasses.size();
    final Class<?>[] arrayClasses = new Class[classCount];
    for (int classIndex = 0; classIndex < classCount; classIndex++) {
      arrayClasses[classIndex] = listClasses.get(classIndex);
    }
    return arrayClasses;
  }
  
  /**
   * Turns separator characters into dots before loading, so on a system whose separator is / the
   * path-style name pkg/Shape loads as pkg.Shape. Any exception from loading, including a class
   * not found, yields null.
   */
  public Class<?> getClass(final String className) {
    checkNotNull(className);
    try {
      final String qualifiedClassName = className.replace(File.separatorChar,'.');
      return assessorClassLoader.loadClass(qualifiedClassName);
    } catch (Exception e) {
      return null;
    }
  }
  /**
   * Looks the class name up in two parallel tables. The name int sits at index 2 and returns
   * Integer.class. Names not in the table, including the wrappers themselves and void, return the
   * mapped class unchanged.
   */
  public Class<?> getWrapperClass(final Class<?> clazz) {
    final Class<?> clazzAux = getCurrentClass(clazz);
    checkNotNull(clazzAux);
    final String className = clazzAux.getName();
    // Both arrays must stay in the same order, since a match at one index selects the class at the
    // same index in the other.
    final String[] primitives = new String[] {"byte","short","int","long","float","double","char","boolean"};
    final Class<?>[] wrapper = new Class<?>[] {Byte.class,Short.class,Integer.class,Long.class,Float.class,Double.class,Character.class,Boolean.class};
    for (int primitiveIndex=0; primitiveIndex<primitives.length; primitiveIndex++) {
      if (className.equals(primitives[primitiveIndex])) {
        return wrapper[primitiveIndex];
      }
    }
    return clazzAux;
  }
  /**
   * Inverse of getWrapperClass: java.lang.Long matches at index 3 and returns long.class. Only the
   * fully qualified java.lang names match, so a class named Integer in another package comes back
   * unchanged.
   */
  public Class<?> getPrimitiveClass(final Class<?> clazz) {
    final Class<?> clazzAux = getCurrentClass(clazz);
    checkNotNull(clazzAux);
    final String className = clazzAux.getName();
    final String[] wrapper = new String[] {"Byte","Short","Integer","Long","Float","Double","Character","Boolean"};
    final Class<?>[] primitive = new Class<?>[] {byte.class,short.class,int.class,long.class,float.class,double.class,char.class,boolean.class};
    for (int wrapperIndex=0; wrapperIndex<wrapper.length; wrapperIndex++) {
      if (className.equals("java.lang."+wrapper[wrapperIndex])) {
        return primitive[wrapperIndex];
      }
    }
    return clazzAux;
  }
  
  /**
   * Counts only the interfaces the class lists itself, as reported by getInterfaces, not those
   * inherited through superclasses.
   */
  public int getInterfaceCount(final Class<?> clazz) {
    final Class<?> clazzAux = getCurrentClass(clazz);
    checkNotNull(clazzAux);
    final Class<?>[] interfacesClasses = getInterfaces(clazzAux);
    return interfacesClasses.length;
  }
  /**
   * Counts fields declared in the class at any access level; inherited fields are not counted.
   */
  public int getDeclaredFieldCount(final Class<?> clazz) {
    final Class<?> clazzAux = getCurrentClass(clazz);
    checkNotNull(clazzAux);
    final Field[] fields = getDeclaredFields(clazzAux);
    return fields.length;
  }
  public int getDeclaredMethodCount(final Class<?> clazz) {
    final Class<?> clazzAux = getCurrentClass(clazz);
    checkNotNull(clazzAux);
    final Method[] methods = getDeclaredMethods(clazzAux);
    return methods.length;
  }
  /**
   * Covers constructors declared in the class itself; a class with no constructor written in
   * source reports one, the default constructor.
   */
  public int getDeclaredConstructorCount(final Class<?> clazz) {
    final Class<?> clazzAux = getCurrentClass(clazz);
    checkNotNull(clazzAux);
    final Constructor<?>[] constructors = getDeclaredConstructors(clazzAux);
    return constructors.length;
  }
  /**
   * Counts the class's own type parameters, e.g. 2 for a class declared as Pair<A,B>.
   */
  public int getGenericTypeParameterCount(final Class<?> clazz) {
    final Class<?> clazzAux = getCurrentClass(clazz);
    checkNotNull(clazzAux);
    final TypeVariable<?>[] genericTypes = getGenericTypeParameters(clazzAux);
    return genericTypes.length;
  }
  
  /**
   * Compares binary names rather than Class identity, so the same class loaded by two different
   * loaders counts as equal.
   */
  public boolean checkSameClasses(Class<?> clazz1,Class<?> clazz2) {
    clazz1 = getCurrentClass(clazz1);
    clazz2 = getCurrentClass(clazz2);
    checkNotNull(clazz1);
    checkNotNull(clazz2);
    final String class1Name = clazz1.getName();
    final String class2Name = clazz2.getName();
    return class1Name.equals(class2Name);
  }
  /**
   * With allowWrappers each side is first mapped to its wrapper: int against java.lang.Integer
   * becomes Integer against Integer and matches. Without the flag, int and Integer differ. Two
   * different primitives never match, since each maps to its own wrapper.
   */
  public boolean checkSameClasses(Class<?> clazz1,Class<?> clazz2,final boolean allowWrappers) {
    clazz1 = getCurrentClass(clazz1);
    clazz2 = getCurrentClass(clazz2);
    checkNotNull(clazz1);
    checkNotNull(clazz2);
    final Class<?> wrapperClass1 = (allowWrappers?getWrapperClass(clazz1):clazz1);
    final Class<?> wrapperClass2 = (allowWrappers?getWrapperClass(clazz2):clazz2);
    return checkSameClasses(wrapperClass1,wrapperClass2);
  }
  /**
   * True exactly when getClass can load the name through the current loader; any load error counts
   * as absent.
   */
  public boolean checkClassExists(final String className) {
    checkNotNull(className);
    final Class<?> clazz = getClass(className);
    if (clazz!=null) {
      return true;
    }
    return false;
  }
  
  /**
   * Checks only the direct superclass, by name. getSuperclass gives null for Object, interfaces
   * and primitives, and the null guard turns that into false.
   */
  public boolean checkSuperclass(Class<?> clazz,Class<?> superclass) {
    clazz = getCurrentClass(clazz);
    superclass = getCurrentClass(superclass);
    checkNotNull(clazz);
    checkNotNull(superclass);
    final Class<?> actualSuperclass = getSuperclass(clazz);
    return actualSuperclass!=null && checkSameClasses(actualSuperclass,superclass);
  }
  /**
   * Scans only the interfaces the class lists itself, comparing names, so an interface reached
   * through a superclass or a superinterface yields false.
   */
  public boolean checkImplements(Class<?> clazz,Class<?> interfaceClass) {
    clazz = getCurrentClass(clazz);
    interfaceClass = getCurrentClass(interfaceClass);
    checkNotNull(clazz);
    checkNotNull(interfaceClass);
    final Class<?>[] actualInterfacesClasses = getInterfaces(clazz);
    if (actualInterfacesClasses==null) {
      return false;
    }
    for (final Class<?> actualInterfaceClass: actualInterfacesClasses) {
      if (checkSameClasses(actualInterfaceClass,interfaceClass)) {
        return true;
      }
    }
    return false;
  }
  /**
   * The class modifier predicates that follow all read getModifiers and test one bit with
   * java.lang.reflect.Modifier.
   */
  public boolean isPublic(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    final int modifiers = getModifiers(clazz);
    return Modifier.isPublic(modifiers);
  }
  public boolean isPrivate(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    final int modifiers = getModifiers(clazz);
    return Modifier.isPrivate(modifiers);
  }
  public boolean isProtected(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    final int modifiers = getModifiers(clazz);
    return Modifier.isProtected(modifiers);
  }
  /**
   * Package-private here means none of the three access bits is set. A top-level class cannot
   * carry private or protected, so for it this is simply not public.
   */
  public boolean isPackaged(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    final int modifiers = getModifiers(clazz);
    return !Modifier.isPublic(modifiers) && !Modifier.isPrivate(modifiers) && !Modifier.isProtected(modifiers);
  }
  public boolean isAbstract(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    final int modifiers = getModifiers(clazz);
    return Modifier.isAbstract(modifiers);
  }
  public boolean isFinal(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    final int modifiers = getModifiers(clazz);
    return Modifier.isFinal(modifiers);
  }
  /**
   * Modifier.isInterface is also true for annotation types, which are interfaces.
   */
  public boolean isInterface(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    final int modifiers = getModifiers(clazz);
    return Modifier.isInterface(modifiers);
  }
  public boolean isStrict(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    final int modifiers = getModifiers(clazz);
    return Modifier.isStrict(modifiers);
  }
  
  /**
   * Follows a path of type-argument positions through nested parameterized types and returns the
   * type variable at its end. For Map<K,List<V>>, the empty path leaves Map itself and gives null,
   * {0} gives K and {1,0} gives V. {1} stops at List<V> and gives null, and {2} exceeds the two
   * arguments and gives null.
   */
  public TypeVariable<?> getGenericType(final Type type,final int[] indices) {
    Type currentType = type;
    for (final int index: indices) {
      // A step through anything other than a parameterized type, such as an array, a wildcard or a
      // plain class, ends the walk with null.
      if (!(currentType instanceof ParameterizedType)) {
        return null;
      }
      final ParameterizedType parameterizedType = (ParameterizedType)currentType;
      final Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
      if (actualTypeArguments.length<=index) {
        return null;
      }
      currentType = actualTypeArguments[index];
    }
    // Only a bare type variable counts here; a wildcard bounded by a variable, or an array of one,
    // does not.
    if (currentType instanceof TypeVariable) {
      return (TypeVariable<?>)currentType;
    }
    return null;
  }
  /**
   * Uses the empty path, so each result is the entry itself when it is a type variable and null
   * otherwise. Positions are kept: {T, String} gives {T, null}.
   */
  public TypeVariable<?>[] getGenericTypes(final Type[] types) {
    final TypeVariable<?>[] typeVariables = new TypeVariable<?>[types.length];
    for (int typeIndex=0; typeIndex<types.length; typeIndex++) {
      final Type type = types[typeIndex];
      final TypeVariable<?> typeVariable = getGenericType(type,new int[]{});
      typeVariables[typeIndex] = typeVariable;
    }
    return typeVariables;
  }
  /**
   * Matches on the variable's name only, so a T declared by a class and a T declared by a method
   * compare equal.
   */
  public boolean checkSameGenericTypes(final TypeVariable<?> genericType1,final TypeVariable<?> genericType2) {
    checkNotNull(genericType1);
    checkNotNull(genericType2);
    final String genericType1Name = genericType1.getName();
    final String genericType2Name = genericType2.getName();
    return genericType1Name.equals(genericType2Name);
  }
  
  /**
   * Finds a field from an older loader again by name in its declaring class, through the current
   * loader; the field's type is not compared. Returns null if the reloaded class no longer
   * declares that name.
   */
  public Field getCurrentField(final Field field) {
    if (field==null) {
      return null;
    }
    final Class<?> clazz = field.getDeclaringClass();
    final ClassLoader classLoader = clazz.getClassLoader();
    if (classLoader==assessorClassLoader) {
      return field;
    }
    final String fieldName = field.getName();
    // getDeclaredField maps the old declaring class through getCurrentClass before looking up the
    // name.
    return getDeclaredField(clazz,fieldName);
  }
  /**
   * Finds the field by name, then requires its declared type to be exactly a type variable named
   * like the one given. A field T value matches T, but a field List<T> items does not.
   */
  public Field getDeclaredField(Class<?> clazz,final String fieldName,final TypeVariable<?> fieldGenericType) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    checkNotNull(fieldName);
    checkNotNull(fieldGenericType);
    final Field field = getDeclaredField(clazz,fieldName);
    if (field!=null && checkGenericType(field,fieldGenericType)) {
      return field;
    }
    return null;
  }
  /**
   * Finds the field by name, then compares its raw type by name; allowWrapper lets an int field
   * match Integer and the reverse.
   */
  public Field getDeclaredField(Class<?> clazz,final String fieldName,Class<?> fieldClass,final boolean allowWrapper) {
    clazz = getCurrentClass(clazz);
    fieldClass = getCurrentClass(fieldClass);
    checkNotNull(clazz);
    checkNotNull(fieldName);
    checkNotNull(fieldClass);
    final Field field = getDeclaredField(clazz,fieldName);
    if (field!=null && checkClass(field,fieldClass,allowWrapper)) {
      return field;
    }
    return null;
  }
  /**
   * The checkDeclaredField overloads are boolean forms of the lookups above, each true exactly
   * when the matching getDeclaredField returns a field.
   */
  public boolean checkDeclaredField(Class<?> clazz,final String fieldName,final TypeVariable<?> fieldGenericType) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    checkNotNull(fieldName);
    checkNotNull(fieldGenericType);
    final Field field = getDeclaredField(clazz,fieldName,fieldGenericType);
    if (field!=null) {
      return true;
    }
    return false;
  }
  public boolean checkDeclaredField(Class<?> clazz,final String fieldName,Class<?> fieldClass,final boolean allowWrapper) {
    clazz = getCurrentClass(clazz);
    fieldClass = getCurrentClass(fieldClass);
    checkNotNull(clazz);
    checkNotNull(fieldName);
    checkNotNull(fieldClass);
    final Field field = getDeclaredField(clazz,fieldName,fieldClass,allowWrapper);
    if (field!=null) {
      return true;
    }
    return false;
  }
  public boolean checkDeclaredField(Class<?> clazz,final String fieldName) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    checkNotNull(fieldName);
    final Field field = getDeclaredField(clazz,fieldName);
    if (field!=null) {
      return true;
    }
    return false;
  }
  /**
   * Same test as checkGenericType(Field, TypeVariable): the field's generic type must itself be a
   * type variable named like the one given.
   */
  public boolean checkType(Field field,final TypeVariable<?> genericType) {
    field = getCurrentField(field);
    checkNotNull(field);
    checkNotNull(genericType);
    final Type fieldType = getType(field);
    final TypeVariable<?> fieldGenericType = getGenericType(fieldType,new int[]{});
    if (fieldGenericType!=null && checkSameGenericTypes(genericType,fieldGenericType)) {
      return true;
    }
    return false;
  }
  
  /**
   * Uses the field's raw type, so a field List<String> has class List and matches List.class
   * whatever its type arguments.
   */
  public boolean checkClass(Field field,Class<?> fieldClass,final boolean allowWrapper) {
    field = getCurrentField(field);
    fieldClass = getCurrentClass(fieldClass);
    checkNotNull(field);
    checkNotNull(fieldClass);
    final Class<?> fieldType = getClass(field);
    if (fieldType!=null && checkSameClasses(fieldClass,fieldType,allowWrapper)) {
      return true;
    }
    return false;
  }
  /**
   * Field checkGenericType overloads share one pattern: take the field's generic type, follow the
   * optional index path with getGenericType, and require a type variable at the end, with a given
   * name where one is passed. Without a path, only a field declared directly as a type variable
   * passes.
   */
  public boolean checkGenericType(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    final Type fieldType = getType(field);
    final TypeVariable<?> fieldGenericType = getGenericType(fieldType,new int[]{});
    if (fieldGenericType!=null) {
      return true;
    }
    return false;
  }
  /**
   * With one index the field type must be parameterized and its argument at that position a type
   * variable. For List<E> items, index 0 passes and index 1 fails.
   */
  public boolean checkGenericType(Field field,final int index) {
    field = getCurrentField(field);
    checkNotNull(field);
    final Type fieldType = getType(field);
    final TypeVariable<?> fieldGenericType = getGenericType(fieldType,new int[] {index});
    if (fieldGenericType!=null) {
      return true;
    }
    return false;
  }
  /**
   * Indices walk nested arguments, e.g. {1,0} on Map<K,List<V>> reaches V; an empty array behaves
   * like the overload without an index.
   */
  public boolean checkGenericType(Field field,final int[] indices) {
    field = getCurrentField(field);
    checkNotNull(field);
    checkNotNull(indices);
    final Type fieldType = getType(field);
    final TypeVariable<?> fieldGenericType = getGenericType(fieldType,indices);
    if (fieldGenericType!=null) {
      return true;
    }
    return false;
  }
  public boolean checkGenericType(Field field,final TypeVariable<?> genericType) {
    field = getCurrentField(field);
    checkNotNull(field);
    checkNotNull(genericType);
    final Type fieldType = getType(field);
    final TypeVariable<?> fieldGenericType = getGenericType(fieldType,new int[]{});
    if (fieldGenericType!=null && checkSameGenericTypes(genericType,fieldGenericType)) {
      return true;
    }
    return false;
  }
  public boolean checkGenericType(Field field,final int index,final TypeVariable<?> genericType) {
    field = getCurrentField(field);
    checkNotNull(field);
    checkNotNull(genericType);
    final Type fieldType = getType(field);
    final TypeVariable<?> fieldGenericType = getGenericType(fieldType,new int[]{index});
    if (fieldGenericType!=null && checkSameGenericTypes(genericType,fieldGenericType)) {
      return true;
    }
    return false;
  }
  public boolean checkGenericType(Field field,final int[] indices,final TypeVariable<?> genericType) {
    field = getCurrentField(field);
    checkNotNull(field);
    checkNotNull(indices);
    checkNotNull(genericType);
    final Type fieldType = getType(field);
    final TypeVariable<?> fieldGenericType = getGenericType(fieldType,indices);
    if (fieldGenericType!=null && checkSameGenericTypes(genericType,fieldGenericType)) {
      return true;
    }
    return false;
  }
  /**
   * Field modifier predicates: each maps the field to the current loader and tests one bit of its
   * modifiers.
   */
  public boolean isPublic(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    final int modifiers = getModifiers(field);
    return Modifier.isPublic(modifiers);
  }
  public boolean isPrivate(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    final int modifiers = getModifiers(field);
    return Modifier.isPrivate(modifiers);
  }
  public boolean isProtected(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    final int modifiers = getModifiers(field);
    return Modifier.isProtected(modifiers);
  }
  /**
   * Fields declared in an interface are implicitly public and report so, so they never count as
   * package-private here.
   */
  public boolean isPackaged(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    final int modifiers = getModifiers(field);
    return !Modifier.isPublic(modifiers) && !Modifier.isPrivate(modifiers) && !Modifier.isProtected(modifiers);
  }
  public boolean isFinal(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    final int modifiers = getModifiers(field);
    return Modifier.isFinal(modifiers);
  }
  public boolean isStatic(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    final int modifiers = getModifiers(field);
    return Modifier.isStatic(modifiers);
  }
  public boolean isTransient(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    final int modifiers = getModifiers(field);
    return Modifier.isTransient(modifiers);
  }
  public boolean isVolatile(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    final int modifiers = getModifiers(field);
    return Modifier.isVolatile(modifiers);
  }
  
  /**
   * Dispatches on runtime type: a constructor goes to getCurrentConstructor, and anything else is
   * cast to Method and goes to getCurrentMethod. Unlike the other getCurrent methods, this hands a
   * null argument to checkNotNull instead of returning null.
   */
  public Executable getCurrentExecutable(final Executable executable) {
    checkNotNull(executable);
    if (executable instanceof Constructor<?>) {
      return getCurrentConstructor((Constructor<?>)executable);
    }
    return getCurrentMethod((Method)executable);
  }
  public boolean isPublic(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    final int modifiers = getModifiers(executable);
    return Modifier.isPublic(modifiers);
  }
  public boolean isPrivate(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    final int modifiers = getModifiers(executable);
    return Modifier.isPrivate(modifiers);
  }
  public boolean isProtected(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    final int modifiers = getModifiers(executable);
    return Modifier.isProtected(modifiers);
  }
  /**
   * Interface methods written without an access keyword report public, so they never count as
   * package-private here.
   */
  public boolean isPackaged(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    final int modifiers = getModifiers(executable);
    return !Modifier.isPublic(modifiers) && !Modifier.isPrivate(modifiers) && !Modifier.isProtected(modifiers);
  }
  
  /**
   * Finds a constructor again by its parameter types. The varargs getDeclaredConstructor maps each
   * parameter class through getCurrentClasses first, so a constructor taking an old pkg.Point
   * matches the one taking the reloaded pkg.Point. Returns null if no such constructor remains.
   */
  public Constructor<?> getCurrentConstructor(final Constructor<?> constructor) {
    if (constructor==null) {
      return null;
    }
    final Class<?> clazz = constructor.getDeclaringClass();
    final ClassLoader classLoader = clazz.getClassLoader();
    if (classLoader==assessorClassLoader) {
      return constructor;
    }
    final Class<?>[] paramTypes = constructor.getParameterTypes();
    return getDeclaredConstructor(clazz,paramTypes);
  }
  /**
   * Without allowWrappers the lookup is an exact reflective match. With it, a scan accepts a
   * primitive where its wrapper is requested and the reverse.
   */
  public Constructor<?> getDeclaredConstructor(Class<?> clazz,final Class<?>[] paramClasses,final boolean allowWrappers) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(paramClasses_);
    if (!allowWrappers) {
      return getDeclaredConstructor(clazz,paramClasses_);
    }
    return getDeclaredConstructorAllowingWrappers(clazz,paramClasses_);
  }
  /**
   * Walks every declared constructor and keeps those with the requested parameter count, then
   * tests each position with checkSameClasses in wrapper mode. For a constructor (int,String), the
   * request {Integer, String} matches: position 0 maps int and Integer both to Integer, and
   * position 1 compares String with String. The first match in getDeclaredConstructors order is
   * returned, so when both (int) and (Integer) exist either could be chosen.
   */
  private Constructor<?> getDeclaredConstructorAllowingWrappers(Class<?> clazz,final Class<?>[] paramClasses) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(paramClasses_);
    final Constructor<?>[] constructors = clazz.getDeclaredConstructors();
    for (final Constructor<?> constructor: constructors) {
      final Class<?>[] currentParamsTypes = constructor.getParameterTypes();
      if (currentParamsTypes==null && paramClasses_==null) {
        return constructor;
      } else if (currentParamsTypes!=null && paramClasses_!=null && currentParamsTypes.length==paramClasses_.length) {
        boolean sameParameters = true;
        // The loop stops as soon as one position differs.
        for (int paramsIndex=0; sameParameters && paramsIndex<paramClasses_.length; paramsIndex++) {
          final Class<?> currentParamType = currentParamsTypes[paramsIndex];
          final Class<?> paramType = paramClasses_[paramsIndex];
          if (!checkSameClasses(currentParamType,paramType,true)) {
            sameParameters = false;
          }
        }
        if (sameParameters) {
          return constructor;
        }
      }
    }
    return null;
  }
  /**
   * True when the matching getDeclaredConstructor finds a constructor, with allowWrappers passed
   * through.
   */
  public boolean checkDeclaredConstructor(Class<?> clazz,final Class<?>[] paramClasses,final boolean allowWrappers) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(paramClasses_);
    final Constructor<?> constructor = getDeclaredConstructor(clazz,paramClasses_,allowWrappers);
    if (constructor!=null) {
      return true;
    }
    return false;
  }
  
  /**
   * Finds a method again by name and parameter types in its declaring class, through the current
   * loader. The varargs getDeclaredMethod maps the parameter classes first. Return types are not
   * compared.
   */
  public Method getCurrentMethod(final Method method) {
    if (method==null) {
      return null;
    }
    final Class<?> clazz = method.getDeclaringClass();
    final ClassLoader classLoader = clazz.getClassLoader();
    if (classLoader==assessorClassLoader) {
      return method;
    }
    final String methodName = method.getName();
    final Class<?>[] paramTypes = method.getParameterTypes();
    return getDeclaredMethod(clazz,methodName,paramTypes);
  }
  /**
   * Finds the method by name and parameters, allowing wrappers if asked, then requires its generic
   * return type to be exactly a type variable with the given name. T get() matches T, but List<T>
   * all() does not.
   */
  public Method getDeclaredMethod(Class<?> clazz,final String methodName,final Class<?>[] paramClasses,final TypeVariable<?> returnGenericType,final boolean allowWrappers) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(methodName);
    checkNotNull(paramClasses_);
    checkNotNull(returnGenericType);
    final Method method = getDeclaredMethod(clazz,methodName,paramClasses_,allowWrappers);
    if (method!=null && checkReturnGenericType(method,returnGenericType)) {
      return method;
    }
    return null;
  }
  /**
   * The same allowWrappers flag governs both the parameter match and the return-class match, so an
   * int-returning method passes a request for Integer only when the flag is true.
   */
  public Method getDeclaredMethod(Class<?> clazz,final String methodName,final Class<?>[] paramClasses,Class<?> returnClass,final boolean allowWrappers) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    returnClass = getCurrentClass(returnClass);
    checkNotNull(clazz);
    checkNotNull(methodName);
    checkNotNull(paramClasses_);
    checkNotNull(returnClass);
    final Method method = getDeclaredMethod(clazz,methodName,paramClasses_,allowWrappers);
    if (method!=null && checkReturnClass(method,returnClass,allowWrappers)) {
      return method;
    }
    return null;
  }
  /**
   * Method lookup dispatch: either an exact reflective match or the scan that tolerates wrappers.
   */
  public Method getDeclaredMethod(Class<?> clazz,final String methodName,final Class<?>[] paramClasses,final boolean allowWrappers) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(methodName);
    checkNotNull(paramClasses_);
    if (!allowWrappers) {
      return getDeclaredMethod(clazz,methodName,paramClasses_);
    }
    return getDeclaredMethodAllowingWrappers(clazz,methodName,paramClasses_);
  }
  /**
   * Narrows the declared methods to those with the requested name, then applies the same
   * count-and-position test as the constructor scan. Overloads f(long) and f(Long) both satisfy a
   * request for f with {long}, and whichever getDeclaredMethods lists first is returned. Only
   * methods declared in the class itself are seen.
   */
  private Method getDeclaredMethodAllowingWrappers(Class<?> clazz,final String methodName,final Class<?>[] paramClasses) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(methodName);
    checkNotNull(paramClasses_);
    final Method[] methods = clazz.getDeclaredMethods();
    final List<Method> methodsWithSameName = new LinkedList<Method>();
    for (final Method method: methods) {
      final String currentMethodName = method.getName();
      if (currentMethodName.equals(methodName)) {
        methodsWithSameName.add(method);
      }
    }
    for (final Method method: methodsWithSameName) {
      final Class<?>[] currentParamsTypes = method.getParameterTypes();
      if (currentParamsTypes==null && paramClasses_==null) {
        return method;
      } else if (currentParamsTypes!=null && paramClasses_!=null && currentParamsTypes.length==paramClasses_.length) {
        boolean sameParameters = true;
        for (int paramsIndex=0; sameParameters && paramsIndex<paramClasses_.length; paramsIndex++) {
          final Class<?> currentParamType = currentParamsTypes[paramsIndex];
          final Class<?> paramType = paramClasses_[paramsIndex];
          if (!checkSameClasses(currentParamType,paramType,true)) {
            sameParameters = false;
          }
        }
        if (sameParameters) {
          return method;
        }
      }
    }
    return null;
  }
  /**
   * Boolean forms of the three method lookups; each is true exactly when the matching
   * getDeclaredMethod returns a method.
   */
  public boolean checkDeclaredMethod(Class<?> clazz,final String methodName,final Class<?>[] paramClasses,final TypeVariable<?> returnGenericType,final boolean allowWrappers) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(methodName);
    checkNotNull(paramClasses_);
    checkNotNull(returnGenericType);
    final Method method = getDeclaredMethod(clazz,methodName,paramClasses_,returnGenericType,allowWrappers);
    if (method!=null) {
      return true;
    }
    return false;
  }
  public boolean checkDeclaredMethod(Class<?> clazz,final String methodName,final Class<?>[] paramClasses,Class<?> returnClass,final boolean allowWrappers) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    returnClass = getCurrentClass(returnClass);
    checkNotNull(clazz);
    checkNotNull(methodName);
    checkNotNull(paramClasses_);
    checkNotNull(returnClass);
    final Method method = getDeclaredMethod(clazz,methodName,paramClasses_,returnClass,allowWrappers);
    if (method!=null) {
      return true;
    }
    return false;
  }
  public boolean checkDeclaredMethod(Class<?> clazz,final String methodName,final Class<?>[] paramClasses,final boolean allowWrappers) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(methodName);
    checkNotNull(paramClasses_);
    final Method method = getDeclaredMethod(clazz,methodName,paramClasses_,allowWrappers);
    if (method!=null) {
      return true;
    }
    return false;
  }
  /**
   * Compares the raw return type by name, so a method returning List<String> matches List.class
   * and a void method matches void.class.
   */
  public boolean checkReturnClass(Method method,Class<?> clazz,final boolean allowWrapper) {
    method = getCurrentMethod(method);
    clazz = getCurrentClass(clazz);
    checkNotNull(method);
    checkNotNull(clazz);
    final Class<?> returnClass = getReturnClass(method);
    if (returnClass!=null && checkSameClasses(clazz,returnClass,allowWrapper)) {
      return true;
    }
    return false;
  }
  /**
   * Return-type generic checks mirror the field ones but start from getGenericReturnType.
   */
  public boolean checkReturnGenericType(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    final Type returnType = getReturnType(method);
    final TypeVariable<?> returnGenericType = getGenericType(returnType,new int[]{});
    if (returnGenericType!=null) {
      return true;
    }
    return false;
  }
  /**
   * Map<K,V> entries() passes with index 1 because V is a type variable; Map<String,V> fails with
   * index 0.
   */
  public boolean checkReturnGenericType(Method method,final int index) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    final Type returnType = getReturnType(method);
    final TypeVariable<?> returnGenericType = getGenericType(returnType,new int[] {index});
    if (returnGenericType!=null) {
      return true;
    }
    return false;
  }
  public boolean checkReturnGenericType(Method method,final int[] indices) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    checkNotNull(indices);
    final Type returnType = getReturnType(method);
    final TypeVariable<?> returnGenericType = getGenericType(returnType,indices);
    if (returnGenericType!=null) {
      return true;
    }
    return false;
  }
  public boolean checkReturnGenericType(Method method,final TypeVariable<?> genericType) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    checkNotNull(genericType);
    final Type returnType = getReturnType(method);
    final TypeVariable<?> returnGenericType = getGenericType(returnType,new int[]{});
    if (returnGenericType!=null && checkSameGenericTypes(genericType,returnGenericType)) {
      return true;
    }
    return false;
  }
  public boolean checkReturnGenericType(Method method,final int index,final TypeVariable<?> genericType) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    checkNotNull(genericType);
    final Type returnType = getReturnType(method);
    final TypeVariable<?> returnGenericType = getGenericType(returnType,new int[]{index});
    if (returnGenericType!=null && checkSameGenericTypes(genericType,returnGenericType)) {
      return true;
    }
    return false;
  }
  public boolean checkReturnGenericType(Method method,final int[] indices,final TypeVariable<?> genericType) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    checkNotNull(indices);
    checkNotNull(genericType);
    final Type returnType = getReturnType(method);
    final TypeVariable<?> returnGenericType = getGenericType(returnType,indices);
    if (returnGenericType!=null && checkSameGenericTypes(genericType,returnGenericType)) {
      return true;
    }
    return false;
  }
  /**
   * Method modifier predicates; isAbstract is true for interface methods that have no body.
   */
  public boolean isAbstract(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    final int modifiers = getModifiers(method);
    return Modifier.isAbstract(modifiers);
  }
  public boolean isFinal(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    final int modifiers = getModifiers(method);
    return Modifier.isFinal(modifiers);
  }
  public boolean isNative(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    final int modifiers = getModifiers(method);
    return Modifier.isNative(modifiers);
  }
  public boolean isStatic(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    final int modifiers = getModifiers(method);
    return Modifier.isStatic(modifiers);
  }
  public boolean isStrict(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    final int modifiers = getModifiers(method);
    return Modifier.isStrict(modifiers);
  }
  public boolean isSynchronized(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    final int modifiers = getModifiers(method);
    return Modifier.isSynchronized(modifiers);
  }
  
  /**
   * Finds a parameter again by its name within its declaring executable, which is itself found
   * again. Names come from Parameter.getName, which falls back to synthesized names like arg0 when
   * the class file stores none, and lookups then match those names. Returns null if no parameter
   * of that name exists after reloading.
   */
  public Parameter getCurrentParameter(final Parameter parameter) {
    if (parameter==null) {
      return null;
    }
    final Executable executable = parameter.getDeclaringExecutable();
    final Class<?> clazz = executable.getDeclaringClass();
    final ClassLoader classLoader = clazz.getClassLoader();
    if (classLoader==assessorClassLoader) {
      return parameter;
    }
    final String parameterName = parameter.getName();
    // getParameter maps the old executable through getCurrentExecutable before scanning.
    return getParameter(executable,parameterName);
  }
  /**
   * Finds the parameter by name and requires its declared type to be a type variable with the
   * given name.
   */
  public Parameter getParameter(Executable executable,final String parameterName,final TypeVariable<?> parameterGenericType) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    checkNotNull(parameterName);
    checkNotNull(parameterGenericType);
    final Parameter parameter = getParameter(executable,parameterName);
    if (parameter!=null && checkGenericType(parameter,parameterGenericType)) {
      return parameter;
    }
    return null;
  }
  /**
   * Finds the parameter by name and compares its raw type by name; allowWrapper lets int and
   * Integer match.
   */
  public Parameter getParameter(Executable executable,final String parameterName,Class<?> parameterClass,final boolean allowWrapper) {
    executable = getCurrentExecutable(executable);
    parameterClass = getCurrentClass(parameterClass);
    checkNotNull(executable);
    checkNotNull(parameterName);
    checkNotNull(parameterClass);
    final Parameter parameter = getParameter(executable,parameterName);
    if (parameter!=null && checkClass(parameter,parameterClass,allowWrapper)) {
      return parameter;
    }
    return null;
  }
  /**
   * Scans in declaration order; the first parameter with exactly that name wins.
   */
  public Parameter getParameter(Executable executable,final String parameterName) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    checkNotNull(parameterName);
    final Parameter[] parameters = executable.getParameters();
    for (final Parameter parameter: parameters) {
      if (parameter.getName().equals(parameterName)) {
        return parameter;
      }
    }
    return null;
  }
  /**
   * The generic type is checked for null inside the three-argument getParameter.
   */
  public boolean checkParameter(Executable executable,final String parameterName,final TypeVariable<?> parameterGenericType) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    checkNotNull(parameterName);
    final Parameter parameter = getParameter(executable,parameterName,parameterGenericType);
    if (parameter!=null) {
      return true;
    }
    return false;
  }
  public boolean checkParameter(Executable executable,final String parameterName,Class<?> parameterClass,final boolean allowWrapper) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    checkNotNull(parameterName);
    final Parameter parameter = getParameter(executable,parameterName,parameterClass,allowWrapper);
    if (parameter!=null) {
      return true;
    }
    return false;
  }
  public boolean checkParameter(Executable executable,final String parameterName) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    checkNotNull(parameterName);
    final Parameter parameter = getParameter(executable,parameterName);
    if (parameter!=null) {
      return true;
    }
    return false;
  }
  /**
   * Uses the parameter's raw type, as for fields, so a List<T> parameter matches List.class.
   */
  public boolean checkClass(Parameter parameter,Class<?> clazz,final boolean allowWrapper) {
    parameter = getCurrentParameter(parameter);
    clazz = getCurrentClass(clazz);
    checkNotNull(parameter);
    checkNotNull(clazz);
    final Class<?> parameterType = getClass(parameter);
    if (parameterType!=null && checkSameClasses(clazz,parameterType,allowWrapper)) {
      return true;
    }
    return false;
  }
  /**
   * Parameter generic checks mirror the field ones but start from getParameterizedType.
   */
  public boolean checkGenericType(Parameter parameter) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    final Type parameterType = getType(parameter);
    final TypeVariable<?> parameterGenericType = getGenericType(parameterType,new int[]{});
    if (parameterGenericType!=null) {
      return true;
    }
    return false;
  }
  public boolean checkGenericType(Parameter parameter,final int index) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    final Type parameterType = getType(parameter);
    final TypeVariable<?> parameterGenericType = getGenericType(parameterType,new int[] {index});
    if (parameterGenericType!=null) {
      return true;
    }
    return false;
  }
  public boolean checkGenericType(Parameter parameter,final int[] indices) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    checkNotNull(indices);
    final Type parameterType = getType(parameter);
    final TypeVariable<?> parameterGenericType = getGenericType(parameterType,indices);
    if (parameterGenericType!=null) {
      return true;
    }
    return false;
  }
  public boolean checkGenericType(Parameter parameter,final TypeVariable<?> genericType) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    checkNotNull(genericType);
    final Type parameterType = getType(parameter);
    final TypeVariable<?> parameterGenericType = getGenericType(parameterType,new int[]{});
    if (parameterGenericType!=null && checkSameGenericTypes(genericType,parameterGenericType)) {
      return true;
    }
    return false;
  }
  public boolean checkGenericType(Parameter parameter,final int index,final TypeVariable<?> genericType) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    checkNotNull(genericType);
    final Type parameterType = getType(parameter);
    final TypeVariable<?> parameterGenericType = getGenericType(parameterType,new int[]{index});
    if (parameterGenericType!=null && checkSameGenericTypes(genericType,parameterGenericType)) {
      return true;
    }
    return false;
  }
  public boolean checkGenericType(Parameter parameter,final int[] indices,final TypeVariable<?> genericType) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    checkNotNull(indices);
    checkNotNull(genericType);
    final Type parameterType = getType(parameter);
    final TypeVariable<?> parameterGenericType = getGenericType(parameterType,indices);
    if (parameterGenericType!=null && checkSameGenericTypes(genericType,parameterGenericType)) {
      return true;
    }
    return false;
  }
  /**
   * Parameter modifiers come from parameter metadata in the class file; without it they read as 0,
   * so isFinal is then false.
   */
  public boolean isFinal(Parameter parameter) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    final int modifiers = getModifiers(parameter);
    return Modifier.isFinal(modifiers);
  }
  
  /**
   * The generic getters that follow return Type values that keep type arguments and variables. A
   * superclass written as Base<T> comes back as a ParameterizedType rather than Base.class.
   */
  public Type getSuperclassType(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getGenericSuperclass();
  }
  public Type[] getInterfacesTypes(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getGenericInterfaces();
  }
  public Type getType(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    return field.getGenericType();
  }
  public Type[] getExceptionTypes(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    return executable.getGenericExceptionTypes();
  }
  public Type[] getParameterTypes(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    return executable.getGenericParameterTypes();
  }
  public Type getReturnType(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    return method.getGenericReturnType();
  }
  public Type getType(Parameter parameter) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    return parameter.getParameterizedType();
  }
  /**
   * The Type accessors from here on work on the given object directly, without loader mapping, and
   * each unwraps one level; e.g. the component of T[] is T.
   */
  public Type getComponentType(final GenericArrayType genericArrayType) {
    checkNotNull(genericArrayType);
    return genericArrayType.getGenericComponentType();
  }
  public Type[] getActualTypeArguments(final ParameterizedType parameterizedType) {
    checkNotNull(parameterizedType);
    return parameterizedType.getActualTypeArguments();
  }
  public Type getRawType(final ParameterizedType parameterizedType) {
    checkNotNull(parameterizedType);
    return parameterizedType.getRawType();
  }
  /**
   * The owner is the enclosing type of a nested parameterized type, and null for a top-level one.
   */
  public Type getOwnerType(final ParameterizedType parameterizedType) {
    checkNotNull(parameterizedType);
    return parameterizedType.getOwnerType();
  }
  public Type[] getBounds(final TypeVariable<?> typeVariable) {
    return typeVariable.getBounds();
  }
  /**
   * For ? extends Number the upper bounds are {Number} and the lower bounds empty; for ? super
   * Integer the upper bounds are {Object}.
   */
  public Type[] getUpperBounds(final WildcardType wildcardType) {
    checkNotNull(wildcardType);
    return wildcardType.getUpperBounds();
  }
  public Type[] getLowerBounds(final WildcardType wildcardType) {
    checkNotNull(wildcardType);
    return wildcardType.getLowerBounds();
  }
  /**
   * getTypeName gives a readable form, e.g. java.util.List<java.lang.String> for a parameterized
   * type.
   */
  public String getName(final Type type) {
    checkNotNull(type);
    return type.getTypeName();
  }
  
  /**
   * The Class-based getters that follow answer for the reloaded class, and the classes they return
   * belong to whichever loader defined them.
   */
  public Class<?> getSuperclass(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getSuperclass();
  }
  public Class<?>[] getInterfaces(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getInterfaces();
  }
  /**
   * getEnclosingClass also covers local and anonymous classes. getDeclaringClass is null for those
   * and is set only for member classes.
   */
  public Class<?> getEnclosingClass(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getEnclosingClass();
  }
  /**
   * getClasses lists public member classes including inherited ones; getDeclaredClasses lists the
   * member classes declared here at any access.
   */
  public Class<?>[] getClasses(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getClasses();
  }
  public Class<?> getDeclaringClass(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getDeclaringClass();
  }
  public Class<?>[] getDeclaredClasses(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getDeclaredClasses();
  }
  /**
   * Null when the class is not an array.
   */
  public Class<?> getComponentClass(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getComponentType();
  }
  public Class<?> getClass(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    return field.getType();
  }
  public Class<?> getDeclaringClass(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    return field.getDeclaringClass();
  }
  public Class<?> getDeclaringClass(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    return executable.getDeclaringClass();
  }
  /**
   * These Class forms drop the type arguments that the Type forms above keep. A parameter List<T>
   * gives List here but a ParameterizedType from getParameterTypes.
   */
  public Class<?>[] getExceptionClasses(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    return executable.getExceptionTypes();
  }
  public Class<?>[] getParameterClasses(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    return executable.getParameterTypes();
  }
  public Class<?> getReturnClass(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    return method.getReturnType();
  }
  public Class<?> getClass(Parameter parameter) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    return parameter.getType();
  }
  
  /**
   * Binary names are returned, so nested classes show as pkg.Shape$Edge and arrays in descriptor
   * form such as [I.
   */
  public String getName(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getName();
  }
  /**
   * For member classes the modifiers include the access keyword written in source, such as private
   * or protected.
   */
  public int getModifiers(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getModifiers();
  }
  public Package getPackage(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getPackage();
  }
  /**
   * The kind predicates that follow report on the reloaded class, not on the object passed in.
   */
  public boolean isAnonymous(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.isAnonymousClass();
  }
  public boolean isArray(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.isArray();
  }
  public boolean isEnum(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.isEnum();
  }
  public boolean isLocalClass(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.isLocalClass();
  }
  public boolean isMemberClass(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.isMemberClass();
  }
  public boolean isPrimitive(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.isPrimitive();
  }
  public boolean isSynthetic(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.isSynthetic();
  }
  /**
   * True when a value of clazz2 can be assigned to clazz: (Number, Integer) is true and (Integer,
   * Number) is false.
   */
  public boolean isAssignableFrom(Class<?> clazz,Class<?> clazz2) {
    clazz = getCurrentClass(clazz);
    clazz2 = getCurrentClass(clazz2);
    checkNotNull(clazz);
    checkNotNull(clazz2);
    return clazz.isAssignableFrom(clazz2);
  }
  /**
   * The cast restores the type parameter lost through getCurrentClass; the result is null for
   * classes that are not enums.
   */
  public <T> T[] getEnumConstants(Class<T> clazz) {
    clazz = (Class<T>)getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getEnumConstants();
  }
  public TypeVariable<?>[] getGenericTypeParameters(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getTypeParameters();
  }
  public TypeVariable<?>[] getGenericTypeParameters(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    return executable.getTypeParameters();
  }
  public String getName(final TypeVariable<?> genericType) {
    checkNotNull(genericType);
    return genericType.getName();
  }
  
  /**
   * Public fields only, including inherited ones; any exception, including a missing field, gives
   * null.
   */
  public Field getField(Class<?> clazz,final String fieldName) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    try {
      return clazz.getField(fieldName);
    } catch (Exception e) {
      return null;
    }
  }
  public Field[] getFields(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getFields();
  }
  /**
   * Any access level, but only fields declared in the class itself; a missing name gives null.
   */
  public Field getDeclaredField(Class<?> clazz,final String fieldName) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    checkNotNull(fieldName);
    try {
      return clazz.getDeclaredField(fieldName);
    } catch (Exception e) {
      return null;
    }
  }
  public Field[] getDeclaredFields(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getDeclaredFields();
  }
  public String getName(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    return field.getName();
  }
  public int getModifiers(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    return field.getModifiers();
  }
  /**
   * True for a field that is an enum constant, not for a field whose type is an enum.
   */
  public boolean isEnum(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    return field.isEnumConstant();
  }
  public boolean isSynthetic(Field field) {
    field = getCurrentField(field);
    checkNotNull(field);
    return field.isSynthetic();
  }
  public Executable getDeclaringExecutable(Parameter parameter) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    return parameter.getDeclaringExecutable();
  }
  public int getParameterCount(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    return executable.getParameterCount();
  }
  public int getModifiers(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    return executable.getModifiers();
  }
  public boolean isSynthetic(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    return executable.isSynthetic();
  }
  public boolean isVarArgs(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    return executable.isVarArgs();
  }
  
  public Constructor<?> getEnclosingConstructor(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getEnclosingConstructor();
  }
  /**
   * Public constructors only. The requested parameter classes are mapped to the current loader
   * before the exact reflective lookup, and any failure gives null.
   */
  public Constructor<?> getConstructor(Class<?> clazz,final Class<?>... paramClasses) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(paramClasses_);
    try {
      return clazz.getConstructor(paramClasses_);
    } catch (Exception e) {
      return null;
    }
  }
  public Constructor<?>[] getConstructors(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getConstructors();
  }
  /**
   * Any access level; only NoSuchMethodException is turned into null, so other exceptions from
   * reflection propagate.
   */
  public Constructor<?> getDeclaredConstructor(Class<?> clazz,final Class<?>... paramClasses) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(paramClasses_);
    try {
      return clazz.getDeclaredConstructor(paramClasses_);
    } catch (final NoSuchMethodException e) {
      return null;
    }
  }
  public Constructor<?>[] getDeclaredConstructors(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getDeclaredConstructors();
  }
  
  public Method getEnclosingMethod(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getEnclosingMethod();
  }
  /**
   * Public methods including inherited ones, with an exact parameter match; any failure gives
   * null.
   */
  public Method getMethod(Class<?> clazz,final String methodName,final Class<?>... paramClasses) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(methodName);
    checkNotNull(paramClasses_);
    try {
      return clazz.getMethod(methodName,paramClasses_);
    } catch (Exception e) {
      return null;
    }
  }
  public Method[] getMethods(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getMethods();
  }
  /**
   * Declared methods only, at any access, with an exact parameter match. Several overloads call
   * this with a Class array, which Java passes directly as the varargs array.
   */
  public Method getDeclaredMethod(Class<?> clazz,final String methodName,final Class<?>... paramClasses) {
    clazz = getCurrentClass(clazz);
    final Class<?>[] paramClasses_ = getCurrentClasses(paramClasses);
    checkNotNull(clazz);
    checkNotNull(methodName);
    checkNotNull(paramClasses_);
    try {
      return clazz.getDeclaredMethod(methodName,paramClasses_);
    } catch (final NoSuchMethodException e) {
      return null;
    }
  }
  public Method[] getDeclaredMethods(Class<?> clazz) {
    clazz = getCurrentClass(clazz);
    checkNotNull(clazz);
    return clazz.getDeclaredMethods();
  }
  
  public String getName(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    return method.getName();
  }
  /**
   * Bridge methods are generated by the compiler, for example for a generic override. isDefault is
   * true for interface methods that have a body and are not static.
   */
  public boolean isBridge(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    return method.isBridge();
  }
  public boolean isDefault(Method method) {
    method = getCurrentMethod(method);
    checkNotNull(method);
    return method.isDefault();
  }
  
  public Parameter[] getParameters(Executable executable) {
    executable = getCurrentExecutable(executable);
    checkNotNull(executable);
    return executable.getParameters();
  }
  public String getName(Parameter parameter) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    return parameter.getName();
  }
  public int getModifiers(Parameter parameter) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    return parameter.getModifiers();
  }
  /**
   * Implicit parameters are ones the language requires without source, such as the outer instance
   * of an inner-class constructor; synthetic ones have no source counterpart. Both flags, like
   * names, depend on parameter metadata in the class file.
   */
  public boolean isImplicit(Parameter parameter) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    return parameter.isImplicit();
  }
  /**
   * False when names are synthesized. getName then returns names like arg0, and lookups by source
   * name find nothing.
   */
  public boolean isNamePresent(Parameter parameter) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    return parameter.isNamePresent();
  }
  public boolean isSynthetic(Parameter parameter) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    return parameter.isSynthetic();
  }
  /**
   * True only for the last parameter of a varargs executable.
   */
  public boolean isVarArgs(Parameter parameter) {
    parameter = getCurrentParameter(parameter);
    checkNotNull(parameter);
    return parameter.isVarArgs();
  }
}
