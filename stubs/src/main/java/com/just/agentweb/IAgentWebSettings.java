// Stand-in for AgentWeb 4.x: IAgentWebSettings (marker for the settings given to the builder).
package com.just.agentweb;

public interface IAgentWebSettings {
}
