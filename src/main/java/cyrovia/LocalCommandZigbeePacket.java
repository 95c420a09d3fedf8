package cyrovia;

public class LocalCommandZigbeePacket extends ZigbeePacket {
}
