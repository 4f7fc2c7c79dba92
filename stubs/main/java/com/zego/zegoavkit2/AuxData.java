// Stand-in for the Zego SDK's (zegoavkit2) AuxData: the custom aux audio a live callback may supply (type only).
package com.zego.zegoavkit2;

public class AuxData {
}
