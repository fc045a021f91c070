// Stand-in for com.google.firebase.components.ComponentContainer (Firebase component runtime):
// what a component factory reads its dependencies from. Nothing here runs the component runtime.
package com.google.firebase.components;

public interface ComponentContainer {
}
