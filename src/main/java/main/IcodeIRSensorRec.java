package main;

/**
 * An IR sensor of the Icode family, as the server keeps them by name.
 */
public class IcodeIRSensorRec {
}
