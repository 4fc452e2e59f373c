// Stand-in for Fabric Loader's ModMetadata (stubs/: not Fabric's code).
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
	String getId();

	String getName();
}
