package cyrovia;

public class ZCLZigbeePacket2 extends ZCLZigbeePacket {
}
