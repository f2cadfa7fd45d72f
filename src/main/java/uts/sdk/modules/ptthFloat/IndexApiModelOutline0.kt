package uts.sdk.modules.ptthFloat
