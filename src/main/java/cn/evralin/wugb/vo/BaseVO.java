/*
 * Base for value objects whose toString returns the JSON text made by JsonTool.
 */
package cn.evralin.wugb.vo;

import cn.evralin.wugb.utils.JsonTool;

public class BaseVO {

    @Override
    public String toString() {
        return JsonTool.toJson(this);
    }
}
