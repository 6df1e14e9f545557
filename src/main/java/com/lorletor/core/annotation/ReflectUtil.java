package com.lorletor.core.annotation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射类
 */
public class ReflectUtil {
	/**
	 * 递归获取类字段，包离继承的字段
	 * 
	 * @param clazz
	 *            类
	 * @param name
	 *            字段名称
	 * @return Filed
	 * @throws NoSuchFieldException
	 */
	public static Field getDeclaredFieldRecursive(Class<?> clazz, String name)
			throws NoSuchFieldException {
		// Searches the given class first, then each superclass in turn; the exception from the
		// topmost class is the one that reaches the caller.
		try {
			return clazz.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			if (clazz.getSuperclass() == null) {
				throw e;
			} else {
				return getDeclaredFieldRecursive(clazz.getSuperclass(), name);
			}
		}
	}

	/**
	 * 递归获取类字段，包离继承的字段
	 * 
	 * @param claszz
	 *            类
	 * @return List<Field>
	 */
	public static List<Field> getAllDeclaredFields(Class<?> claszz) {
		// The result lists this class's own fields before inherited ones, and includes private
		// fields at every level.
		Field[] fields = claszz.getDeclaredFields();
		List<Field> fieldList = new ArrayList<Field>();
		for (Field f : fields) {
			fieldList.add(f);
		}

		if (claszz != Object.class && claszz.getSuperclass() != null) {
			fieldList.addAll(getAllDeclaredFields(claszz.getSuperclass()));
		}
		return fieldList;
	}

	/**
	 * 设置字段的值
	 * 
	 * @param target
	 *            目标对象
	 * @param fieldName
	 *            字段名称
	 * @param value
	 *            字段值
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	public static void setFieldValue(Object target, String fieldName,
			Object value) throws IllegalAccessException, NoSuchFieldException {
		Field field = getDeclaredFieldRecursive(target.getClass(), fieldName);
		// Allows private fields to be written without changing their declared modifier.
		field.setAccessible(true);//设置是否运行访问,不是修改原来的访问权限修饰词。 
		field.set(target, value);
	}
}
