package dashboard;
