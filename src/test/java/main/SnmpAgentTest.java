/*
 * Queries the gateway's SNMP agent for a sensor's name and value after the account is reloaded. It
 * also checks that reloading still replaces the account when there is no agent.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import ZaldeZa.SmartDeviceSensorGW;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAgentTest {
  @Test
  public void agentAnswersTheSensorsOfTheReloadedAccount() throws Exception {
    // The sample is loaded twice, so the agent must answer from the second account.
    GatewayFixture.loadSample();
    SmartControlGW server = GatewayFixture.loadSample();
    ((SmartDeviceSensorGW) server.account.SmartSensorMap.get(11)).fromDevice_SetValue(1);

    // The agent was started on port 0, so its real port is read from its first transport mapping.
    Address agent = server.agent.getSession().getMessageDispatcher().getTransportMappings().iterator().next().getListenAddress();
    CommunityTarget<Address> target = new CommunityTarget<Address>(agent, new OctetString("public"));
    target.setVersion(SnmpConstants.version2c);
    PDU pdu = new PDU();
    // Asks for sensor 11's name and the value just set.
    pdu.add(new VariableBinding(new OID("1.3.7.1.2.1.1.1.11.1.0")));
    pdu.add(new VariableBinding(new OID("1.3.7.1.2.1.1.1.11.2.0")));
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
    snmp.listen();
    // getResponse is null on a timeout, which then fails with a NullPointerException below.
    PDU answer = snmp.get(pdu, target).getResponse();
    snmp.close();
    assertEquals("Living room.Button", answer.get(0).getVariable().toString());
    assertEquals(1, answer.get(1).getVariable().toInt());
  }

  @Test
  public void accountLoadsWhenTheAgentDidNotStart() throws Exception {
    SmartControlGW server = GatewayFixture.loadSample();
    Object before = server.account;
    SNMPAgent agent = server.agent;
    server.agent = null;
    try {
      GatewayFixture.reload();
    } finally {
      // The agent is restored in finally because every test shares the fixture's single gateway.
      server.agent = agent;
    }
    assertNotSame(before, server.account);
  }
}
