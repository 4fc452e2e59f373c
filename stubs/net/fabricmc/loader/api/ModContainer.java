// Stand-in for Fabric Loader's ModContainer (stubs/: not Fabric's code).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public interface ModContainer {
	ModMetadata getMetadata();

	List<Path> getRootPaths();

	ModOrigin getOrigin();
}
