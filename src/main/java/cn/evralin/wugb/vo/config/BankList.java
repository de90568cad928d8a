/*
 * Distinct type for one selectable config list, with everything inherited from
 * BaseSelectableConfig.
 */
package cn.evralin.wugb.vo.config;

public class BankList extends BaseSelectableConfig  {
}
