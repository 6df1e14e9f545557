/*
 * Marks a field with the view id to assign to it. Runtime retention lets reflection read the
 * value.
 */
package com.lorletor.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入: 字段上标注控件id, ViewInjector 在运行时读取并赋值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
	int value();
}
