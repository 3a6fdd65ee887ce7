package jetbrains.charisma.persistent.multinode

/**
 * Marks the helpers that tell and act on the node's role in a multi-node setup.
 */
annotation class MultiNodeDsl
