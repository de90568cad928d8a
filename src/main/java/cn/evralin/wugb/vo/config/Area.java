/*
 * Distinct type for one selectable config list; every field and accessor comes from
 * BaseSelectableConfig.
 */
package cn.evralin.wugb.vo.config;

public class Area extends BaseSelectableConfig {
}
