// Stand-in for Fabric Loader's EnvType (stubs/: not Fabric's code).
package net.fabricmc.api;

public enum EnvType {
	CLIENT,
	SERVER
}
