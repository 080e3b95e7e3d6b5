package annotation;

/**
 * 标记参数或返回值不能为空
 */
public @interface NonNull {
}
