/*
 * The role the game last reported.
 */
package com.brivador;

/**
 * All fields are static strings, numeric ones kept as text with "0" until the game reports a role.
 */
public class RoleInfo {
    public static String roleId = "";
    public static String roleName = "";
    public static String roleLevel = "0";
    public static String roleVip = "0";
    public static String roleServId = "0";
    public static String roleServName = "";
    public static String roleSex = "0";
    public static String roleBalance = "0";
}
