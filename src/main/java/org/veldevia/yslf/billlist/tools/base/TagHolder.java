package org.veldevia.yslf.billlist.tools.base;

/**
 * 一个空的类，所有的TagHolder都可以从中派生。
 * <p>
 * 注意：不要使用静态的Holder，否则多个View的Tag会指向同一个Holder，导致列表内容无法正确更新。
 * </p>
 */
public class TagHolder {
}
