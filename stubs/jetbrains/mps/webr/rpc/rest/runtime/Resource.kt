// Stands in for the old web framework's REST resources (outside code), written from this project's callers.
package jetbrains.mps.webr.rpc.rest.runtime

/** Marks a bean that serves a REST path (its class carries the JAX-RS @Path). */
interface Resource
