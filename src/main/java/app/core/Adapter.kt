package adapters

interface Adapter
