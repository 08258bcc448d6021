/*
 * Declares the three role constants ADMIN, SUPERVISOR and MOTORISTA as an enum.
 */
package zct.sistemas.coopermaq.prime_mobile.model;

public enum Roles {
    ADMIN, SUPERVISOR, MOTORISTA
}
