package msh.app.lib;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import lombok.SneakyThrows;

/** An address as the MTA hands it, e.g. {@code <a@b.c>}. */
public class MailAddress extends InternetAddress {

    public MailAddress(String address) throws AddressException {
        super(address, true);
    }

    public static boolean isValid(String address) {
        try {
            return address != null && from(address) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @SneakyThrows
    public static MailAddress from(String address) {
        return new MailAddress(address);
    }
}
