/*
 * Implements every handler callback as a no-op that answers SMFIS_CONTINUE, so a subclass
 * overrides only the steps it needs; it asks for all six steps and for no message modifications.
 */
package com.priritor.jilter;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Properties;

public class JilterHandlerAdapter implements JilterHandler {

    @Override
    public JilterStatus connect(String hostname, InetAddress hostaddr, Properties properties) {
        return JilterStatus.SMFIS_CONTINUE;
    }

    @Override
    public JilterStatus helo(String helohost, Properties properties) {
        return JilterStatus.SMFIS_CONTINUE;
    }

    @Override
    public JilterStatus envfrom(String[] argv, Properties properties) {
        return JilterStatus.SMFIS_CONTINUE;
    }

    @Override
    public JilterStatus envrcpt(String[] argv, Properties properties) {
        return JilterStatus.SMFIS_CONTINUE;
    }

    @Override
    public JilterStatus header(String headerf, String headerv) {
        return JilterStatus.SMFIS_CONTINUE;
    }

    @Override
    public JilterStatus eoh() {
        return JilterStatus.SMFIS_CONTINUE;
    }

    @Override
    public JilterStatus body(ByteBuffer bodyp) {
        return JilterStatus.SMFIS_CONTINUE;
    }

    @Override
    public JilterStatus eom(JilterEOMActions eomActions, Properties properties) {
        return JilterStatus.SMFIS_CONTINUE;
    }

    @Override
    public JilterStatus abort() {
        return JilterStatus.SMFIS_CONTINUE;
    }

    @Override
    public JilterStatus close() {
        return JilterStatus.SMFIS_CONTINUE;
    }

    @Override
    public int getSupportedProcesses() {
        // The six bits are distinct, so the sum equals their OR, 0x3F; with every bit set, no step
        // is flagged as not wanted during negotiation.
        return PROCESS_CONNECT + PROCESS_HELO + PROCESS_ENVFROM + PROCESS_ENVRCPT + PROCESS_HEADER + PROCESS_BODY;
    }

    @Override
    public int getRequiredModifications() {
        // Sent as-is in the option reply, so zero asks the MTA for no modification rights.
        return 0;
    }
}
