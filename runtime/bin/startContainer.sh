#!/bin/sh
# Starts OSGi container <n> of this instance (its property folder properties/<node>AC<n>) in the
# foreground through NoAppLoader, on the class path that OSGiDeployer wrote
# (properties/dynamicclasspathAC.cfg, else properties/dynamicclasspath.cfg); its process id is kept
# in logs/<node>AC<n>.pid for stopContainer.sh. Felix 1.8 needs java.net opened for its URL handlers.
here=$(cd "$(dirname "$0")/.." && pwd)
[ -n "$1" ] || { echo "usage: startContainer.sh <n>" >&2; exit 2; }
dir=$(ls -d "$here"/properties/*AC"$1" 2>/dev/null | head -n 1)
[ -d "$dir" ] || { echo "no container $1 in $here/properties" >&2; exit 1; }
name=$(basename "$dir")
cfg="$here/properties/dynamicclasspathAC.cfg"
[ -f "$cfg" ] || cfg="$here/properties/dynamicclasspath.cfg"
mkdir -p "$here/logs"
echo $$ > "$here/logs/$name.pid"
exec java --add-opens java.base/java.net=ALL-UNNAMED -DvendorFile="$here/properties/servers.properties" -DvendorTag="$name" \
	-cp "@build.dir@/woodstock-loader.jar" com.obbenor.woodstock.noapp.NoAppLoader -f "$cfg" \
	-class com.obbenor.woodstock.osgi.ContainerMain
