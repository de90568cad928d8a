/*
 * User profile with an education degree id and its verification flag and time, invite code and
 * inviter, marital status id, school and username. It also holds the channel, IP, login time and
 * product version of the last and previous logins. Its own toString replaces BaseVO's JSON output.
 */
package cn.evralin.wugb.vo.profile;

import cn.evralin.wugb.vo.BaseVO;

public class User extends BaseVO {
    public int eduDegree;
    public int eduDegreeVerified;
    public String eduDegreeVerifyTime;
    public String inviteCode;
    public String invitedBy;
    public String lastChannel;
    public String lastLoginIp;
    public String lastLoginTime;
    public String lastProductVersion;
    public int marryStatus;
    public String eduSchool;
    public String prevChannel;
    public String prevLoginIp;
    public String prevLoginTime;
    public String prevProductVersion;
    public String username;
    public String writeOff;

    @Override
    public String toString() {
        // Lists every declared field in declaration order, so a newly added field must be added
        // here too before it appears in this text.
        return "User{" +
                "eduDegree=" + eduDegree +
                ", eduDegreeVerified=" + eduDegreeVerified +
                ", eduDegreeVerifyTime='" + eduDegreeVerifyTime + '\'' +
                ", inviteCode='" + inviteCode + '\'' +
                ", invitedBy='" + invitedBy + '\'' +
                ", lastChannel='" + lastChannel + '\'' +
                ", lastLoginIp='" + lastLoginIp + '\'' +
                ", lastLoginTime='" + lastLoginTime + '\'' +
                ", lastProductVersion='" + lastProductVersion + '\'' +
                ", marryStatus=" + marryStatus +
                ", eduSchool='" + eduSchool + '\'' +
                ", prevChannel='" + prevChannel + '\'' +
                ", prevLoginIp='" + prevLoginIp + '\'' +
                ", prevLoginTime='" + prevLoginTime + '\'' +
                ", prevProductVersion='" + prevProductVersion + '\'' +
                ", username='" + username + '\'' +
                ", writeOff='" + writeOff + '\'' +
                '}';
    }
}
