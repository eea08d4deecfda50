package msh.app.lib.license;

/** FULL and DEMO do not expire; the others end on their expiry date. */
public enum LicenseType {
    FULL,
    DEMO,
    TRIAL,
    SUBSCRIPTION
}
