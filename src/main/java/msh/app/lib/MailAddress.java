package msh.app.lib;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import lombok.SneakyThrows;

/** An address as the MTA hands it, e.g. {@code <a@b.c>}; {@code <>}, a bounce's null sender, has the address "". */
public class MailAddress extends InternetAddress {
    private static final String NULL_SENDER = "<>";

    public MailAddress(String address) throws AddressException {
        // Strict parsing: malformed syntax throws AddressException.
        super(address, true);
    }

    private MailAddress() {
        // Bypasses parsing, which would reject "<>".
        this.address = "";
    }

    public static boolean isValid(String address) {
        try {
            // Null returns false without parsing. Any parse failure returns false.
            return address != null && from(address) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @SneakyThrows
    public static MailAddress from(String address) {
        return NULL_SENDER.equals(address) ? new MailAddress() : new MailAddress(address);
    }
}
