// Stand-in for Tencent YSDK (outside SDK that cannot be had here): the relation query's result.
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
    public int flag;
    public int platform;
    public String msg = "";
    public Vector<PersonInfo> persons;
}
