/*
 * Distinct type for one selectable config list; fields and accessors come from
 * BaseSelectableConfig.
 */
package cn.evralin.wugb.vo.config;

public class DataFeedbackType extends BaseSelectableConfig {
}
