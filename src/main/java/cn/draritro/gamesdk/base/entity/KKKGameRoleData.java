/*
 * A plain mutable bean for the game's current role, which the game passes to the SDK on role
 * events. All sixteen fields are Strings, including level, power and the first-login flags, so
 * numbers arrive as text. invokeCheckRoleParam requires roleId, roleName, roleLevel, serverId and
 * serverName to be non-empty, and roleLevel to be all digits after trimming.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * The game's role, as reported on role login, creation and level-up.
 */
public class KKKGameRoleData {
    private String roleId;
    private String roleName;
    /**
     * To pass the self check it must be a decimal string such as "35" or " 35 ". Values like "35级"
     * or "-1" fail it.
     */
    private String roleLevel;
    /**
     * Kept exactly as given; no time format is enforced here.
     */
    private String roleCTime;
    private String serverId;
    private String serverName;
    /**
     * Stored separately from serverName; neither setter changes the other.
     */
    private String preServerName;
    /**
     * The party fields are independent of each other, and the self check tests none of them.
     */
    private String partyId;
    private String partyName;
    private String partyRoleId;
    private String gender;
    private String profession;
    private String professionId;
    /**
     * Text, not a number; no range or format is enforced.
     */
    private String power;
    /**
     * firstLogin and firstCreate are flags held as strings, and no particular value is enforced.
     */
    private String firstLogin;
    private String firstCreate;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPreServerName() {
        return preServerName;
    }

    public void setPreServerName(String preServerName) {
        this.preServerName = preServerName;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyRoleId() {
        return partyRoleId;
    }

    public void setPartyRoleId(String partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(String firstLogin) {
        this.firstLogin = firstLogin;
    }

    public String getFirstCreate() {
        return firstCreate;
    }

    public void setFirstCreate(String firstCreate) {
        this.firstCreate = firstCreate;
    }

    @Override
    public String toString() {
        return "KKKGameRoleData{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", roleCTime=" + roleCTime + ", serverId=" + serverId + ", serverName=" + serverName + ", preServerName=" + preServerName + ", partyId=" + partyId + ", partyName=" + partyName + ", partyRoleId=" + partyRoleId + ", gender=" + gender + ", profession=" + profession + ", professionId=" + professionId + ", power=" + power + ", firstLogin=" + firstLogin + ", firstCreate=" + firstCreate + "}";
    }
}
